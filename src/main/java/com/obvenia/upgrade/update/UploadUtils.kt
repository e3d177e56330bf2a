/*
 * Process-wide flag; while true, confirming an update skips downloading.
 */
package com.obvenia.upgrade.update

/**
 * 上传apk状态
 */

class UploadUtils {
    companion object {
        var status = false
    }
}

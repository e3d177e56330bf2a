/*
 * Callback pair that an implementer uses to react to a confirm choice or a cancel choice.
 */
package com.obvenia.upgrade.update

interface ConfrimCancleCallback {
    /**
     * 确认
     */
    fun confirm()

    /**
     * 取消
     */
    fun cancle()
}

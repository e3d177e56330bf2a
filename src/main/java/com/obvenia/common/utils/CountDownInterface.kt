/*
 * Callback that CountDown invokes once its countdown completes normally, not on error.
 */
package com.obvenia.common.utils

/**
 * @des 倒计时完成回调
 */
interface CountDownInterface {
    fun isComplete()
}

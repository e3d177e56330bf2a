/*
 * Logging entry points that accept any arguments and do nothing with them.
 */
package com.obvenia.common.helper

object LogHelper {

    fun i(vararg c: Any?) {
    }

    fun e(vararg c: Any?) {
    }

}

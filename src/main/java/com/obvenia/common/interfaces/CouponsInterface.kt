/*
 * Callback contract with a data receiver and an index/code notifier.
 */
package com.obvenia.common.interfaces

interface CouponsInterface {
    fun getData(data: Any)
    fun code(index: Int, code: Int)
}

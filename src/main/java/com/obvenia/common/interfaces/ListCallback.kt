/*
 * Contravariant result callback: delivers data, or an error state with optional message.
 */
package com.obvenia.common.interfaces

interface ListCallback<in T> {

    fun onResponse(data: T)

    fun onError(state: Int, msg: String = "")

}

/*
 * Pairs an optional Account with a response code, message and timestamp.
 */
package com.obvenia.common.entry.profile

import com.google.gson.Gson

data class AccountWrapper(
    val code: Int,
    var data: Account?,
    val msg: String,
    val timestamp: String
){
    fun toGsonStr(): String{
        // Gson's default settings drop null fields, so a null data is absent from the JSON.
        return Gson().toJson(this)
    }
}

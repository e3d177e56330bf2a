/*
 * Serializes a single integer value to JSON using Gson, with HTML escaping off.
 */
package com.obvenia.controller

import com.google.gson.GsonBuilder

data class CmdValue(val value: Int) {

    fun toJson():String{
        val gson =
            GsonBuilder().disableHtmlEscaping().create()
        return gson.toJson(this)
    }
}

/*
 * Stores an RGB triple and renders it either as lower-case hex through MCUtils or as Gson JSON.
 */
package com.obvenia.controller.entry

import com.google.gson.GsonBuilder
import com.obvenia.common.utils.MCUtils
import java.util.Locale

data class ColorRGB(val red: Int, val green: Int, val blue: Int) {

    /**
     * Locale.ROOT keeps the lower-casing the same whatever the device language.
     */
    fun toHex() = MCUtils.rgb2Hex(intArrayOf(red, green, blue)).toLowerCase(Locale.ROOT)

    fun toJson() = GsonBuilder()
        .disableHtmlEscaping()
        .create()
        .toJson(this)
}

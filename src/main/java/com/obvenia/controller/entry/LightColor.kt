/*
 * Describes one selectable light colour with its name, colour resource, RGB value and checked
 * state.
 */
package com.obvenia.controller.entry

import androidx.annotation.ColorRes

data class LightColor(
    val colorName: String,
    @ColorRes val colorRes: Int,
    var lightColorRGB: ColorRGB,
    var checked: Boolean = false
)

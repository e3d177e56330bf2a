/*
 * Holds one control tile's icon, label, editable value text and optional control kind.
 */
package com.obvenia.controller

import androidx.annotation.DrawableRes

data class ControlEntry(
    @DrawableRes val iconId: Int,
    val labelString: String,
    var valueString: String,
    var controlType: ControlType? = ControlType.NONE
)

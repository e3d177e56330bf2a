package com.obvenia.controller

import android.content.Context

/**
 * Only exactly "1" reads as open; any other value, the empty string included, reads as closed.
 */
fun String.parseStatus(context: Context): String {
    return when (this) {
        "1" -> context.getString(R.string.mr_open)
        else -> context.getString(R.string.mr_close)
    }
}

/**
 * Codes outside 0..3 give an empty label, not an error.
 */
fun Int.parseAir(context: Context): String {
    return when (this) {
        0 -> context.getString(R.string.mr_ac_auto)
        1 -> context.getString(R.string.mr_ac_mode_cool)
        2 -> context.getString(R.string.mr_ac_mode_hot)
        3 -> context.getString(R.string.mr_ac_mode_wind)
        else -> ""
    }
}

/**
 * Auto (0) and unknown codes both map to NONE, so no mode icon is shown.
 */
fun Int.parseAirIcon(): ControlType {
    return when (this) {
        1 -> ControlType.AIR_COOL
        2 -> ControlType.AIR_HOT
        3 -> ControlType.AIR_WIND
        else -> ControlType.NONE
    }
}

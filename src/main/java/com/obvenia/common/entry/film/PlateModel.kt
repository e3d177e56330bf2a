/*
 * Mutable holder pairing a nullable PlateEntry with a state code and a message.
 */
package com.obvenia.common.entry.film

data class PlateModel(
        var plateEntry: PlateEntry?,
        var state: Int = 0,
        var msg: String = "error"
)

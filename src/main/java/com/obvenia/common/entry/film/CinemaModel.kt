/*
 * Wraps an optional CinemaEntry with a state defaulting to 1 and an empty message.
 */
package com.obvenia.common.entry.film

data class CinemaModel(
    val cinemaEntry: CinemaEntry?,
    val state: Int = 1,
    val msg: String = ""
)

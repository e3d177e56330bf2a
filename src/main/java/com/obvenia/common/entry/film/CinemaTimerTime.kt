/*
 * Holds one start_time and end_time pair, both kept as unparsed strings.
 */
package com.obvenia.common.entry.film

data class CinemaTimerTime(
    var end_time: String,
    var start_time: String
)

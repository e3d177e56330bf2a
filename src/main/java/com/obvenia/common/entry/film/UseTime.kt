/*
 * Pairs a hall id with its list of CinemaTimerTime entries.
 */
package com.obvenia.common.entry.film

data class UseTime(
    val hall_id:String,
    val times:List<CinemaTimerTime>
)

/*
 * Ties a numeric hall_id to its list of CinemaTimerTime start and end pairs.
 */
package com.obvenia.common.entry.film

data class CinemaTimerItem(
    var hall_id: Int,
    var times: List<CinemaTimerTime>
)

/*
 * Groups Int and String time settings with per-hall CinemaTimerItem lists and dated
 * CinemaUsedTimeItem entries; only bussiness_time is read-only.
 */
package com.obvenia.common.entry.film

data class CinemaTimerData(
    var advert_time: Int,
    var film_play_after_time: Int,
    var film_play_before_time: Int,
    var bussiness_end_time: String,
    var film_play_default_time: Int,
    var bussiness_start_time: String,
    var items: List<CinemaTimerItem>,
    val bussiness_time: List<CinemaUsedTimeItem>
)

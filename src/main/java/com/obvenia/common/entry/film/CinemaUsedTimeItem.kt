/*
 * Holds a date_time with nullable start and end strings; as a non-data class, it compares by
 * reference.
 */
package com.obvenia.common.entry.film

class CinemaUsedTimeItem(
    val date_time: String,
    val bussiness_start_time: String?,
    val bussiness_end_time: String?
)

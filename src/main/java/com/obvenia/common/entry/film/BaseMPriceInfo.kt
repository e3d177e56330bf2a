/*
 * Describes one price rule, with base and discounted prices, their time windows, play hours and
 * week, all kept as strings.
 */
package com.obvenia.common.entry.film

data class BaseMPriceInfo(
    val discount_end_time: String,
    val discount_price: String,
    val discount_start_time: String,
    val end_time: String,
    val play_end_hours: String,
    val play_start_hours: String,
    val price: String,
    val start_time: String,
    val type: String,
    val update_time: String,
    val week: String
)

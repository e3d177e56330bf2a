/*
 * Holds six read-only string fields whose snake_case names are used as written.
 */
package com.obvenia.common.entry.order

data class CommentFilm(
    val poster: String,
    val film_name: String,
    val trade_time: String,
    val hall_name: String,
    val cinema_address: String,
    val cinema_name: String
)

/*
 * Holds one film's descriptive and price-range fields as a data class, so equality, hashing and
 * copy use all sixteen values.
 */
package com.obvenia.common.entry.film

/**
 * Only fav_status is a var and can change in place; prices, score and length stay strings.
 */
data class BaseMFilmInfo(
    val actor: String,
    val `class`: String,
    val cover: String,
    val director: String,
    val en_name: String,
    var fav_status:Int,
    val film_name: String,
    val id: String,
    val information: String,
    val length: String,
    val max_price: String,
    val min_price: String,
    val poster: String,
    val release_date: String,
    val score: String,
    val viewer: Int
)

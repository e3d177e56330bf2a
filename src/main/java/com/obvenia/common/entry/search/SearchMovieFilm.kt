/*
 * Holds one search-result film as read-only values; only fav_status, length and ht_price are
 * numeric.
 */
package com.obvenia.common.entry.search

/**
 * Every property is non-null, so constructing one needs all eighteen values supplied.
 */
data class SearchMovieFilm(
    val actor: String,
    val clazz: String,
    val director: String,
    val fav_status: Int,
    val film_en_name: String,
    val film_name: String,
    val ht_price: Double,
    val id: String,
    val image_url: String,
    val introduction: String,
    val is_new: String,
    val language: String,
    val length: Int,
    val release_date: String,
    val screenwriter: String,
    val viewer: String,
    val zone: String,
    val score:String
)

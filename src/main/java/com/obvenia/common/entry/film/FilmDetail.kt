/*
 * Holds a film's full detail record, all as strings except the integer status.
 */
package com.obvenia.common.entry.film

/**
 * Data class equality, hashing and copy cover all eighteen properties.
 */
data class FilmDetail(
    val actor: String,
    val clazz: String,
    val director: String,
    val fav_status: String,
    val film_en_name: String,
    val film_name: String,
    val ht_price: String,
    val id: String,
    val image_url: String,
    val introduction: String,
    val language: String,
    val length: String,
    val release_date: String,
    val score: String,
    val screenwriter: String,
    val status: Int,
    val viewer: String,
    val zone: String
)

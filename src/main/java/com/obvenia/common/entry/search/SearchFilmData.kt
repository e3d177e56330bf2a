/*
 * Holds a SearchMovieFilm list together with total count and total pages values.
 */
package com.obvenia.common.entry.search

data class SearchFilmData(
    val total_count: Int,
    val total_pages: Int,
    val films: List<SearchMovieFilm>
)

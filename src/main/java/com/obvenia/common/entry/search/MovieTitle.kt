/*
 * Carries its own code, message, timestamp and SearchFilmData instead of extending BaseResponse.
 */
package com.obvenia.common.entry.search

data class MovieTitle(
    val code: Int,
    val msg: String,
    val timestamp: Long,
    val data: SearchFilmData
)

/*
 * Holds one film's summary as six strings; `class` is backtick-escaped because it is a Kotlin
 * keyword.
 */
package com.obvenia.common.entry.film

data class Film(
    val actor: String,
    val `class`: String,
    val director: String,
    val id: String,
    val pic: String,
    val title: String
)

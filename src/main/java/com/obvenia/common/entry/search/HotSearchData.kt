/*
 * Pairs a hot-search word with its weight, both held as strings.
 */
package com.obvenia.common.entry.search

data class HotSearchData(
    val weight: String,
    val word: String
)

/*
 * Groups the filter option lists for type, year and zone, with years as integers.
 */
package com.obvenia.common.entry.search

data class TypeData(
    val type: List<String>,
    val year: List<Int>,
    val zone: List<String>
)

/*
 * Holds a list of PlateItem entries with the limit, page, pageSize and total integers.
 */
package com.obvenia.common.entry.film

data class PlateData(
    val items: List<PlateItem>,
    val limit: Int,
    val page: Int,
    val pageSize: Int,
    val total: Int
)

/*
 * One ranking list with its id, name, sort order and ranked plate items.
 */
package com.obvenia.common.entry.film

data class RankData(
        val id: String,
        val items: List<PlateDetailData>,
        val ranking_name: String,
        val sort: Int
)

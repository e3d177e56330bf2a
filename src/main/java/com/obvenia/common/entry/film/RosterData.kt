/*
 * One page of roster results, with total item and total page counts.
 */
package com.obvenia.common.entry.film

data class RosterData(
        val total_count: Int,
        val total_page: Int,
        val info: List<RosterEntryData>
)

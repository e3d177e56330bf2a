/*
 * Pairs a drawable resource id with display text for list rows.
 */
package com.obvenia.mine.entry

data class MyFunEntry(
    val iconId: Int,
    val label: String
)

/*
 * Pairs an id string with a selectTime value stored as a Long.
 */
package com.obvenia.common.entry.film

data class HallTimeEntry(
    val id: String,
    val selectTime: Long
)

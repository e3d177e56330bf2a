/*
 * Holds four read-only integer fields and one read-only content string.
 */
package com.obvenia.common.entry.order

data class Evaluate(
    val env: Int,
    val seat: Int,
    val light: Int,
    val sound: Int,
    val content: String
)

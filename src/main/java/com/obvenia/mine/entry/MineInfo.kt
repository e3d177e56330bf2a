/*
 * Holds a non-null, mutable pair of title and content strings.
 */
package com.obvenia.mine.entry

data class MineInfo(var title: String, var content: String)

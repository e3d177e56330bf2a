/*
 * Holds a nullable, mutable pair of title and content strings.
 */
package com.obvenia.mine.entry

data class CodeSafe(var title: String?, var content: String?)

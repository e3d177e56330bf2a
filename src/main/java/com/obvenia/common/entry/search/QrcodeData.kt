/*
 * Holds the single string content of a QR code.
 */
package com.obvenia.common.entry.search

data class QrcodeData(
    val content: String
)

/*
 * Immutable holder of five non-null strings that describe one payment order.
 */
package com.obvenia.common.pay.entry

data class AliPayData(
    val app_id: String,
    val timestamp: String,
    val sign: String,
    val order_id: String,
    val order_string: String
)

/*
 * Holds a list of PayOrder records with the page, limit, pageSize and total counters.
 */
package com.obvenia.common.entry.order

data class PayData(
    val page: Int,
    val limit: Int,
    val pageSize: Int,
    val total: Int,
    var orders: List<PayOrder>
)

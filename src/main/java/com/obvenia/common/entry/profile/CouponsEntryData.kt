/*
 * Carries one page of coupons along with its page, page size, limit and total counts.
 */
package com.obvenia.common.entry.profile

data class CouponsEntryData(
    val coupons: List<Coupon>,
    val limit: Int,
    val page: Int,
    val pageSize: Int,
    val total: Int
)

/*
 * Wraps one Nums value, used as the data payload of CouponsNumberEntry.
 */
package com.obvenia.common.entry.profile

data class CouponsData(
    val nums: Nums
)

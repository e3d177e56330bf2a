package com.obvenia.common.entry.profile

/**
 * 优惠券数量：未使用、已使用、已过期
 */
data class Nums(val unused: Int, val used: Int, val overdue: Int)

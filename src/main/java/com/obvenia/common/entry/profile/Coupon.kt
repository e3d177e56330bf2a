/*
 * Holds one coupon's validity window, amounts, remarks and status, and is Serializable for Java
 * object serialization.
 */
package com.obvenia.common.entry.profile

import java.io.Serializable

/**
 * Only isCheck, type and isOpen are mutable; isCheck and isOpen default to false.
 */
data class Coupon(
    val coupon_end_time: String,
    val coupon_id: String,
    val coupon_name: String,
    val coupon_start_time: String,
    val preferential_money: String,
    val remarks: List<Remark>,
    val satisfy_money: Float,
    val status: Int,
    var isCheck: Boolean = false,
    var type : Int,
    var isOpen: Boolean = false,
    val preferential: String,
    val choose_state: Int
) : Serializable

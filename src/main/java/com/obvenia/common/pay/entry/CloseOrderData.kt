/*
 * Immutable record of one trade, holding ids, money amounts as strings, times and status as Int,
 * and buyer, goods and payment fields.
 */
package com.obvenia.common.pay.entry

/**
 * Money fields such as trade_money are text, so callers must parse them before doing arithmetic.
 */
data class CloseOrderData(
    val trade_id: String,
    val trade_assoc_id: String,
    val trade_create_time: Int,
    val trade_update_time: Int,
    val trade_status: Int,
    val trade_money: String,
    val trade_start_time: Int,
    val trade_end_time: Int,
    val discount_money: String,
    val discount_type: String,
    val buyer_id: String,
    val buyer_mobile: String,
    val buyer_ip: String,
    val buyer_device_id: String,
    val goods_id: String,
    val goods_name: String,
    val goods_hall_id: Int,
    val goods_cinema_id: Int,
    val goods_agent_id: Int,
    val pay_id: String,
    val pay_type: String,
    val pay_assoc_id: String,
    val pay_money: String
)

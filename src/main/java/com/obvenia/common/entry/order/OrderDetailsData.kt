/*
 * Carries one order's full details as a flat Serializable value: trade timing and status, hall and
 * cinema with coordinates, film, and payment and coupon amounts.
 */
package com.obvenia.common.entry.order

import java.io.Serializable

/**
 * Only effective_time is var, so it alone can be reassigned; money amounts stay as strings, while
 * trade start and end times are Long.
 */
data class OrderDetailsData(
        val trade_id: String,
        val trade_create_time: String,
        val trade_start_time: Long,
        val trade_end_time: Long,
        val trade_status: Int,
        val trade_money: String,
        val goods_hall_id: Int,//商品包厢编号
        val goods_cinema_id: Int,
        val goods_id: String,//商品编号
        val hall_name: String,
        val hall_introduce: String,
        val hall_price: String,
        val cinema_name: String,
        val cinema_address: String,
        val cinema_introduce: String,
        val cinema_longitude: Double,
        val cinema_latitude: Double,
        val film_name: String,
        val film_en_name: String,
        var effective_time: String,
        val pay_type: String,
        val pay_money: String,
        val discount_money: String,
        val coupon_name: String,
        val coupon_money: String,
        val coupon_id: Int,
        val image_url: String,
        val is_appraise: Int,
        val film_length: String
) : Serializable

package com.obvenia.common.entry.film

import java.io.Serializable

//create order
data class CreateOrderData(
        val buyer_id: String,
        val buyer_mobile: String,
        val buyer_ip: String,
        val buyer_device_id: String,
        val trade_money: String,
        val trade_start_time: String,
        val trade_end_time: Int,
        val goods_id: String,
        val goods_name: String,
        val goods_hall_id: String,
        val goods_cinema_id: String,
        val goods_cinema_name: String,
        val goods_agent_id: String,
        val trade_id: String,
        val trade_status: Int,
        val trade_create_time: Int,
        val trade_update_time: Int,
        val effective_time: String
):Serializable

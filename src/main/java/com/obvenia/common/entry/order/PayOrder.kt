package com.obvenia.common.entry.order

import java.io.Serializable

/**
 * 商品订单详情
 */
data class PayOrder (
    val trade_id: String,             //订单id
    val trade_create_time: String,    //订单创建时间
    val trade_start_time: String,     //商品开始使用时间
    val trade_end_time: Long,       //商品订单过期时间
    val trade_status: Int,            //订单状态
    val goods_hall_id: Int,           //商品影厅id
    val goods_cinema_id: Int,         //商品影院id
    val goods_id: String,             //商品id
    val hall_name: String,            //影厅名称
    val hall_introduce: String,       //影厅简介
    val hall_price: String,           //影厅商品原价
    val cinema_name: String,          //影院名称
    val cinema_address: String,       //影院地址
    val cinema_introduce: String,     //影院简介
    val cinema_longitude: Double,    //经度
    val cinema_latitude: Double,     //纬度
    val film_name: String,            //电影名称
    val film_en_name: String,         //电影英文名称
    val effective_time: String,       //超时时间
    val is_appraise: Int = 0,         //是否评价
    var refund_status: Int = 0        //是否退款，0（默认）：未退款，1：已退款
) : Serializable

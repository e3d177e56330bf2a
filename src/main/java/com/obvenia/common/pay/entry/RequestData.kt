package com.obvenia.common.pay.entry

/**
 * 订单信息实体,其中trade_id 订单号 trade_start_time 交易时间
 * 影厅name
 */
data class RequestData(
    val trade_id: String,
    val trade_start_time: String,
    val hall_name: String
)

package com.obvenia.common.pay.entry

/**
 * 微信支付参数
 */
data class WechatPayEntry(
    val code: Int,
    val timestamp: Int,
    val msg: String,
    val data: WechatPayData
)

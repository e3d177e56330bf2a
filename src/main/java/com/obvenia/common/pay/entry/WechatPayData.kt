/*
 * Holds the WeChat Pay parameters and an order id, nested as WechatPayEntry's data; backticks let
 * the Kotlin keyword package serve as a field name.
 */
package com.obvenia.common.pay.entry

data class WechatPayData(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val timestamp: String,
    val noncestr: String,
    val `package`: String,
    val sign: String,
    val order_id: String
)

package com.obvenia.common.entry.profile

/**
 * 消息列表中的一条消息
 */
data class Notice(
    val id: Int,
    val type: Int,
    val order_id: String,
    val title: String,
    val content: String,
    val time: String
)

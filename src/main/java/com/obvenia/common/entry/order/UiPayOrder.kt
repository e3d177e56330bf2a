package com.obvenia.common.entry.order

/**
 * 订单列表中的一项，包装一个 PayOrder
 */
data class UiPayOrder(val payOrder: PayOrder)

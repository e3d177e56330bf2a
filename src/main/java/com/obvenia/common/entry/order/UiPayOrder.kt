/*
 * Wraps one order; countDown is declared outside the constructor, so equals, hashCode and copy
 * skip it.
 */
package com.obvenia.common.entry.order

import com.obvenia.common.utils.CountDown

/**
 * 订单列表中的一项，包装一个 PayOrder 和它的支付倒计时
 */
data class UiPayOrder(val payOrder: PayOrder) {
    var countDown: CountDown? = null
}

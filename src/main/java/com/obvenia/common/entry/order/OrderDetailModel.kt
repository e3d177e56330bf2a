/*
 * Only the entry must be passed, possibly as null, since state defaults to 1 and msg has a
 * default.
 */
package com.obvenia.common.entry.order

data class OrderDetailModel(
    var orderDetailsEntry: OrderDetailsEntry?,
    var state: Int = 1,
    var msg: String = ""
)

/*
 * Wraps OrderDetailsData as a BaseResponse by overriding its data property.
 */
package com.obvenia.common.entry.order

import com.obvenia.common.entry.BaseResponse

data class OrderDetailsEntry(
        override var data: OrderDetailsData
) : BaseResponse()

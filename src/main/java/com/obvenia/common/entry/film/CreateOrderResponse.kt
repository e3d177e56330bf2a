/*
 * Supplies a created order's CreateOrderData as the overridden data of BaseResponse.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class CreateOrderResponse(
        override val data: CreateOrderData
) : BaseResponse()

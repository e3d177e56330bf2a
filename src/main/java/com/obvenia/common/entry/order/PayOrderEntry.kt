/*
 * Response model that carries a PayData payload through the data property it overrides from
 * BaseResponse.
 */
package com.obvenia.common.entry.order

import com.obvenia.common.entry.BaseResponse

data class PayOrderEntry(
    override var data: PayData
) : BaseResponse()

/*
 * Wraps CloseOrderData as the typed data payload of a BaseResponse.
 */
package com.obvenia.common.pay.entry

import com.obvenia.common.entry.BaseResponse

data class CloseOrderEntry(
    override val data: CloseOrderData
) : BaseResponse()

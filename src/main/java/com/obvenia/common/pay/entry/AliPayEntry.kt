/*
 * Wraps AliPayData as the typed data payload of a BaseResponse.
 */
package com.obvenia.common.pay.entry

import com.obvenia.common.entry.BaseResponse

data class AliPayEntry(
    override val data: AliPayData
) : BaseResponse()

/*
 * A response whose inherited data field is overridden to hold a list of RequestData order records.
 */
package com.obvenia.common.pay.entry

import com.obvenia.common.entry.BaseResponse

data class RequestEntry(
    override var data: List<RequestData>
) : BaseResponse()

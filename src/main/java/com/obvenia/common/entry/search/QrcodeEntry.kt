/*
 * Wraps QrcodeData as the data payload of a BaseResponse.
 */
package com.obvenia.common.entry.search

import com.obvenia.common.entry.BaseResponse

data class QrcodeEntry(override val data: QrcodeData) : BaseResponse()

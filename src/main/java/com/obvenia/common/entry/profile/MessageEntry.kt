/*
 * Response type whose data payload, a MessageData, overrides BaseResponse's data as a reassignable
 * var.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

data class MessageEntry(
    override var data: MessageData
) : BaseResponse()

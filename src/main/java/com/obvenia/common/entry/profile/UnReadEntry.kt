package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

/**
 * 未读消息数
 */
class UnReadEntry : BaseResponse()

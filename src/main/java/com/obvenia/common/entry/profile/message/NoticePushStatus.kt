package com.obvenia.common.entry.profile.message

import com.obvenia.common.entry.BaseResponse

/**
 * 设置通知开关的结果
 */
class NoticePushStatus : BaseResponse()

/*
 * A response giving unread counts, each wrapped in its own object, for system and recommended
 * notices.
 */
package com.obvenia.common.entry.profile.message

import com.obvenia.common.entry.BaseResponse

/**
 * 系统通知与推荐通知的未读数
 */
data class UnreadNotice(override val data: UnreadNoticeData) : BaseResponse()

data class UnreadNoticeData(val system_notice: UnreadNum, val recommend_notice: UnreadNum)

data class UnreadNum(val unread_num: Int)

/*
 * A response holding one page of system notices, each just text and a time, plus the total page
 * count.
 */
package com.obvenia.common.entry.profile.message

import com.obvenia.common.entry.BaseResponse

/**
 * 系统通知
 */
data class SystemNotice(override val data: SystemNoticeData) : BaseResponse()

data class SystemNoticeData(val items: List<SystemNoticeItem>, val total_page: Int)

data class SystemNoticeItem(val content: String, val datetime: String)

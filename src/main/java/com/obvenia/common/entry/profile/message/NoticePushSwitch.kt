/*
 * A response whose data holds two switch values, one for system notices and one for recommended
 * notices.
 */
package com.obvenia.common.entry.profile.message

import com.obvenia.common.entry.BaseResponse

/**
 * 通知开关：1 开，0 关
 */
data class NoticePushSwitch(override val data: NoticePushSwitchData) : BaseResponse()

data class NoticePushSwitchData(val system_notice: Int, val recommend_notice: Int)

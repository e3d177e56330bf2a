/*
 * A response holding one page of recommended notices together with the total number of pages.
 */
package com.obvenia.common.entry.profile.message

import com.obvenia.common.entry.BaseResponse

/**
 * 推荐通知
 */
data class RecommendNotice(override val data: RecommendNoticeData) : BaseResponse()

data class RecommendNoticeData(val items: List<RecommendNoticeItem>, val total_page: Int)

/**
 * Of these fields only is_read can be changed after construction, and only image_url may be null.
 */
data class RecommendNoticeItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val image_url: String?,
    val datetime: String,
    var is_read: String,
    val content_url: String,
    val content_url_type: Int
)

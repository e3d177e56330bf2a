/*
 * Holds one banner item's fields; BannerViewHolder shows only pic_url and title.
 */
package com.obvenia.common.banner

data class BannerData(
    val content_url: String,
    val describe: String,
    val id: Int,
    val pic_url: String,
    val subtitle: String,
    val tips: String,
    val title: String,
    val type: Int,
    val content_url_type: String
)

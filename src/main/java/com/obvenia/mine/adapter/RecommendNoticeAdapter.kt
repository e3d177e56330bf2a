/*
 * Binds recommended notices with title, subtitle and date text. A red dot shows while is_read is
 * anything but "1", and the image view shows only when image_url is non-empty; Glide fills that
 * image.
 */
package com.obvenia.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.profile.message.RecommendNoticeItem
import com.obvenia.mine.R

class RecommendNoticeAdapter(notices: List<RecommendNoticeItem>)
    : BaseQuickAdapter<RecommendNoticeItem, BaseViewHolder>(R.layout.item_notice_recommend, notices) {

    override fun convert(helper: BaseViewHolder, item: RecommendNoticeItem) {
        helper.setText(R.id.tvRNTitle, item.title)
                .setText(R.id.tvRNContent, item.subtitle)

                .setGone(R.id.vRNRed,item.is_read != "1")

                .setGone(R.id.ivRNImage,!item.image_url.isNullOrEmpty())
                .setText(R.id.tvRNDate, item.datetime)
        val imageView = helper.getView<ImageView>(R.id.ivRNImage)
        // Glide is called even when image_url is empty, but the view is already hidden in that
        // case.
        Glide.with(mContext).load(item.image_url).into(imageView)
    }
}

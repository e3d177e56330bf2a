/*
 * Binds system notices into item_notice_system rows using the same view ids as recommend rows:
 * content goes to tvRNTitle and datetime to tvRNDate, with no read marker or image.
 */
package com.obvenia.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.profile.message.SystemNoticeItem
import com.obvenia.mine.R

class SystemNoticeAdapter(notices: List<SystemNoticeItem>)
    : BaseQuickAdapter<SystemNoticeItem, BaseViewHolder>(R.layout.item_notice_system, notices) {

    override fun convert(helper: BaseViewHolder, item: SystemNoticeItem) {
        helper.setText(R.id.tvRNTitle, item.content)
                .setText(R.id.tvRNDate, item.datetime)
    }
}

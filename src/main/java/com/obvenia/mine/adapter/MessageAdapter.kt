/*
 * Binds Notice rows that have a swipe menu and an optional ll_go action. Taps on ll_go and
 * tvDelete go to the adapter's child-click listener, and the adapter answers long presses itself
 * with a toast.
 */
package com.obvenia.mine.adapter

import android.view.View
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.obvenia.common.entry.profile.Notice
import com.obvenia.common.helper.ToastHelper
import com.obvenia.mine.R

class MessageAdapter(message: List<Notice>) :
    BaseItemDraggableAdapter<Notice, BaseViewHolder>(
        R.layout.item_message,
        message
    ), BaseQuickAdapter.OnItemLongClickListener {
    override fun convert(helper: BaseViewHolder, item: Notice) {
        helper.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvSubtitle, item.content)
            .setText(R.id.tvTime, item.time)
            .addOnClickListener(R.id.ll_go)
            .addOnClickListener(R.id.tvDelete)
        val es = helper.getView<EasySwipeMenuLayout>(R.id.es)
        // Type 1 notices cannot be swiped left.
        es.setCanLeftSwipe(item.type != 1)
        // A recycled holder may still be open from its previous row, so the menu is closed before
        // reuse.
        es.resetStatus()
        when (item.type) {
            5, 6 -> {
                // setGone(id, true) shows the view, so only types 5 and 6 display ll_go.
                helper.setGone(R.id.ll_go, true)
                if (item.type == 6) {
                    helper.setText(R.id.tvGo, "看评价")
                }
            }
            else -> {
                helper.setGone(R.id.ll_go, false)

            }
        }
        // Reassigned on every bind, so the adapter is always its own long-press handler.
        onItemLongClickListener = this
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        ToastHelper.showLong(mContext.getText(R.string.m_message_item_long_click))
        // Returning false leaves the long press unconsumed.
        return false
    }

}

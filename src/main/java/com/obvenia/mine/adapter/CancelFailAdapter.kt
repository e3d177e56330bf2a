/*
 * Binds each ReasonItem into an item_cancel_fail row by writing its title and subtitle into the
 * row's two text views, with no click handling.
 */
package com.obvenia.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.profile.ReasonItem
import com.obvenia.mine.R

class CancelFailAdapter(reasonData: List<ReasonItem>) :
    BaseQuickAdapter<ReasonItem, BaseViewHolder>(R.layout.item_cancel_fail, reasonData) {
  override fun convert(helper: BaseViewHolder, item: ReasonItem) {

    helper.setText(R.id.tvCFITitle, item.title)
      .setText(R.id.tvCFISubtitle, item.subtitle)
  }
}

/*
 * Binds each MyFunEntry into an item_setting row by label only. Unlike MineFunAdapter, which takes
 * the same entry type, it ignores iconId.
 */
package com.obvenia.mine.adapter

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.mine.R
import com.obvenia.mine.entry.MyFunEntry

class SettingAdapter(myFunEntry: List<MyFunEntry>) :
  BaseItemDraggableAdapter<MyFunEntry, BaseViewHolder>(R.layout.item_setting, myFunEntry) {
  override fun convert(helper: BaseViewHolder, item: MyFunEntry) {
    helper.setText(R.id.tvSetting, item.label)
  }
}

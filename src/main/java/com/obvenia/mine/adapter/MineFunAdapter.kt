/*
 * Binds each MyFunEntry into an item_mine_fun cell, showing its label as text and its iconId as
 * the image view's drawable resource.
 */
package com.obvenia.mine.adapter

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.mine.R
import com.obvenia.mine.entry.MyFunEntry

class MineFunAdapter(mineFun: List<MyFunEntry>) :
    BaseItemDraggableAdapter<MyFunEntry, BaseViewHolder>(R.layout.item_mine_fun, mineFun)  {
    override fun convert(helper: BaseViewHolder, item: MyFunEntry) {
        helper.setText(R.id.tvMineFun, item.label).setImageResource(R.id.ivMineFun,item.iconId)

    }
}

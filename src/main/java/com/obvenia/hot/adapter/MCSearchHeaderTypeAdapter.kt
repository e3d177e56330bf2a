/*
 * Binds each TypeDataEntry to a header chip that shows its flag either inside the selected frame
 * or as plain unselected text, chosen by isSelect.
 */
package com.obvenia.hot.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.search.TypeDataEntry
import com.obvenia.hot.R

class MCSearchHeaderTypeAdapter(
   data: MutableList<TypeDataEntry>
) : BaseQuickAdapter<TypeDataEntry, BaseViewHolder>(R.layout.search_hearder_text_layout, data) {
    override fun convert(helper: BaseViewHolder, item: TypeDataEntry) {
        val searchSelectFl = helper.getView<FrameLayout>(R.id.searchSelectFl)
        val searchSelectTv = helper.getView<TextView>(R.id.searchSelectTv)
        val searchUnSelectTv = helper.getView<TextView>(R.id.searchUnSelectTv)

        searchUnSelectTv.text = item.flag
        // Views are recycled, so both branches set both visibilities. This leaves exactly one of
        // the frame and the plain text visible for each item, with no state left over from a
        // previous item.
        if (item.isSelect){
            searchSelectFl.visibility = View.VISIBLE
            searchUnSelectTv.visibility = View.GONE
            searchSelectTv.text = item.flag
        }else{
            searchSelectFl.visibility = View.GONE
            searchUnSelectTv.visibility = View.VISIBLE
            searchUnSelectTv.text = item.flag
        }
    }
}

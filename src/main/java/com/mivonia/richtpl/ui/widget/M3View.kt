/*
 * Shows a ranking plate as a three-column grid under a title and background image, with a header
 * link that opens a search route. notifyData builds the adapter on its first call and then refills
 * the shared list in place, so each later call swaps the rows without replacing the adapter.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.FrescoUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

import kotlinx.android.synthetic.main.view_m3.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class M3View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * Backing rows handed to the adapter once; after that they are only cleared and refilled,
     * never reassigned.
     */
    private val mList = ArrayList<RankSectionEntry>()

    private lateinit var mAdapter: RankAdapter

    init {
        View.inflate(getContext(), R.layout.view_m3, this)
        vRTFindMore.onClick {
            MCRouterUtils.navigationActivity("/searchlib/main")
        }
        initRecyclerView()
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        val plateDetail = richTplItem.plateDetailEntry ?: return
        val plateItem = richTplItem.plateItem
        // The adapter is created on the first call only, so a richInterface passed in later calls
        // is ignored.
        if (!this::mAdapter.isInitialized) {
            mAdapter = RankAdapter(
                R.layout.item_rank, R.layout.item_rank_header, mList, richInterface
            )
            rvRT.adapter = mAdapter
        }
        //渲染标题
        vRTHeader.findViewById<TextView>(R.id.tvRTTitle).text = plateItem.plate_title
        FrescoUtils.setGifImage(ivRTTitleBg, plateItem.title_bg_url)
        // Each data entry becomes one row tagged with this plate's id; an empty data list leaves
        // the grid empty.
        mList.clear()
        mList.addAll(plateDetail.data.map {
            RankSectionEntry(
                it, plateItem.id
            )
        })
        mAdapter.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        rvRT.layoutManager = GridLayoutManager(context, 3)
    }
}

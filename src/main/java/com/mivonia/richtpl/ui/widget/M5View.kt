/*
 * Shows a plate as a titled two-column grid of rank entries, plus a tap area that routes to
 * "/searchlib/main". The layout, grid manager and click handler are set up at construction. The
 * adapter is built on the first notifyData call that carries a plateDetailEntry. Later calls
 * refill the same shared list and refresh the adapter.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvenia.common.router.MCRouterUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

import org.jetbrains.anko.sdk27.coroutines.onClick

class M5View @JvmOverloads constructor(context: Context,
                                       attrs: AttributeSet? = null,
                                       defStyleAttr: Int = 0/*样式*/) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Passed to RankAdapter by reference and refilled in place, so the adapter always reads the
     * current entries.
     */
    private val mList = mutableListOf<RankSectionEntry>()
    private lateinit var mAdapter: RankAdapter

    init {
        View.inflate(context, R.layout.view_m5, this)
        findViewById<FrameLayout>(R.id.vRTFindMore).onClick { MCRouterUtils.navigationActivity("/searchlib/main") }
        initRecyclerView()
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        richTplItem.plateDetailEntry?.let {
            // 初始化适配器
            if (!this::mAdapter.isInitialized) {
                // Built here rather than in init because richInterface only arrives with
                // notifyData.
                mAdapter = RankAdapter(R.layout.item_m5, R.layout.item_header, mList, richInterface)
                findViewById<RecyclerView>(R.id.rvRT).adapter = mAdapter
            }
            val plateItem = richTplItem.plateItem

            // The title TextView is looked up inside the vRTHeader view.
            findViewById<View>(R.id.vRTHeader).findViewById<TextView>(R.id.tvRTTitle).text = plateItem.plate_title

            // 更新数据
            mList.clear()
            // Each data element is paired with the plate id, so 3 elements give 3 entries sharing
            // one id.
            mList.addAll(it.data.map {
                RankSectionEntry(it, richTplItem.plateItem.id)
            })
            mAdapter.notifyDataSetChanged()
        }

    }


    private fun initRecyclerView() {
        // A span count of 2 places entries two per row.
        findViewById<RecyclerView>(R.id.rvRT).layoutManager = GridLayoutManager(context, 2)
    }
}

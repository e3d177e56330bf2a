/*
 * Shows a plate as a titled, horizontally scrolling list of rank entries. The layout and list
 * manager are set up at construction. The adapter is built on the first notifyData call that has a
 * plateDetailEntry. Later calls clear and refill the shared list, then refresh the adapter. A null
 * plateDetailEntry leaves the view unchanged.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

class M6View @JvmOverloads constructor(context: Context,
                                       attrs: AttributeSet? = null,
                                       defStyleAttr: Int = 0/*样式*/) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Passed to RankAdapter by reference and refilled in place by notifyData, never replaced.
     */
    private val mList = mutableListOf<RankSectionEntry>()
    private lateinit var mAdapter: RankAdapter

    init {
        View.inflate(context, R.layout.view_m6, this)
        initRecyclerView()
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        richTplItem.plateDetailEntry?.let {
            // 初始化适配器
            if (!this::mAdapter.isInitialized) {
                // Built here because richInterface is only known once notifyData is called.
                mAdapter = RankAdapter(R.layout.item_m6, R.layout.item_header, mList, richInterface)
                findViewById<RecyclerView>(R.id.rvRT).adapter = mAdapter
            }
            val plateItem = richTplItem.plateItem

            findViewById<TextView>(R.id.tvRTTitle).text = plateItem.plate_title

            // 更新数据
            mList.clear()
            // Each data element is paired with the plate id, so every entry in one call carries
            // the same id.
            mList.addAll(it.data.map {
                RankSectionEntry(it, plateItem.id)
            })
            mAdapter.notifyDataSetChanged()
        }

    }


    private fun initRecyclerView() {
        // A horizontal orientation with reverseLayout set to false lays entries out left to right.
        findViewById<RecyclerView>(R.id.rvRT).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    }
}

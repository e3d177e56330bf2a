/*
 * Shows a plate's entries as a horizontal rank list. notifyData creates the RankAdapter once over
 * the view-owned mList, then on every call replaces that list's contents with one RankSectionEntry
 * per entry, each tagged with the plate id, and refreshes the adapter. A divider decoration is
 * added once a height is known: the laid-out height if there is one, otherwise the height from an
 * unconstrained measure. Only the first decoration is ever added.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvenia.common.utils.DividerItemDecoration
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

/**
 * Rank
 */
class M11View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Created on the first bind with that bind's richInterface; later binds keep the first
     * interface.
     */
    private lateinit var mAdapter: RankAdapter

    /**
     * The adapter holds this same list, so it is changed in place rather than replaced.
     */
    private val mList: ArrayList<RankSectionEntry> = arrayListOf()

    init {
        inflate(context, R.layout.view_m6, this)
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        richTplItem.plateDetailEntry?.apply {
            // Runs on every bind, installing a fresh LinearLayoutManager and posting another
            // height check; addDecoration's count guard stops a second decoration.
            initRecyclerView()
            if (!::mAdapter.isInitialized) {
                mAdapter = RankAdapter(
                    R.layout.item_m11,
                    R.layout.item_header,
                    mList,
                    richInterface
                )
                findViewById<RecyclerView>(R.id.rvRT).adapter = mAdapter
            }
            val plateItem = richTplItem.plateItem
            findViewById<TextView>(R.id.tvRTTitle).text = plateItem.plate_title
            // Clearing, refilling and then notifying keeps the adapter from showing a half-updated
            // list.
            mList.clear()
            mList.addAll(this.data.map {
                RankSectionEntry(it, plateItem.id)
            })
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvRT)
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Posting defers the check until after pending layout, so height reflects the laid-out
        // size when there is one.
        findViewById<RecyclerView>(R.id.rvRT).post {
            if (findViewById<RecyclerView>(R.id.rvRT).height > 0) {
                addDecoration(findViewById<RecyclerView>(R.id.rvRT).height)
            } else {
                listenView()
            }
        }
    }

    private fun listenView() {
        // Two UNSPECIFIED specs let the list report its unconstrained height when layout gave it
        // zero.
        findViewById<RecyclerView>(R.id.rvRT).measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        addDecoration(findViewById<RecyclerView>(R.id.rvRT).measuredHeight)
    }

    private fun addDecoration(itemHeight: Int = 544) {
        // Any existing decoration, of any type, prevents adding this one.
        if (findViewById<RecyclerView>(R.id.rvRT).itemDecorationCount > 0) {
            return
        }
        val lineWidth = context.resources.getDimensionPixelSize(R.dimen.size_2dp)
        val outWidth = context.resources.getDimensionPixelSize(R.dimen.size_12dp) / 2
        // For example, with size_2dp at 4px and size_12dp at 24px, outWidth is 12 and space is 2 +
        // 12 = 14; an itemHeight of 300 then gives 300 - 14 - 2 = 284 as the later argument.
        val space = lineWidth / 2 + outWidth
        findViewById<RecyclerView>(R.id.rvRT).addItemDecoration(
            DividerItemDecoration(
                RecyclerView.HORIZONTAL,
                context.resources.getColor(R.color.black_20),
                context.resources.getDimensionPixelSize(R.dimen.size_14dp),
                space,
                itemHeight - space - lineWidth / 2,
                false
            )
        )
    }
}

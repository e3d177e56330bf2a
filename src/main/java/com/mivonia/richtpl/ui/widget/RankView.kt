/*
 * Shows ranking lists as tabs above a three-column grid. notifyData rebuilds the tabs from the
 * ranking data and caches each ranking's items in tabData under its ranking name. It fills the
 * shared mList with the first ranking's items and points a new RankAdapter at that list. Selecting
 * a tab looks up its name in tabData, refills mList and rebuilds the grid decoration before
 * notifying the adapter. notifyData must run before any tab is selected, since mAdapter is only
 * assigned there.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.obvenia.common.entry.film.PlateDetailData
import com.obvenia.common.entry.film.RankEntry
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.GridItemDecoration
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

import kotlinx.android.synthetic.main.view_rank.view.tvRTAll
import org.jetbrains.anko.sdk27.coroutines.onClick

class RankView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 存储临时结构
    data class TmpPd(val richTplId: String = "", val pd: List<PlateDetailData>)

    private lateinit var mAdapter: RankAdapter
    private val mList = arrayListOf<RankSectionEntry>()
    /**
     * Is keyed by ranking name, so rankings with duplicate names keep only the last one's items,
     * although a tab is still added for each.
     */
    private val tabData = linkedMapOf<String, TmpPd>()
    private var tbRTRank: TabLayout
    private var rvRTRank: RecyclerView


    init {
        val v = inflate(context, R.layout.view_rank, this)
        tbRTRank = v.findViewById(R.id.tbRTRank)
        rvRTRank = v.findViewById(R.id.rvRTRank)
        initView()
    }


    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        // The adapter holds mList itself, so later changes to that list are what it displays.
        mAdapter = RankAdapter(R.layout.item_rank, R.layout.item_rank_header, mList, richInterface)
        rvRTRank.adapter = mAdapter
        // On a null rankEntry this returns with the new adapter still showing whatever mList
        // already held.
        val rankEntry = richTplItem.rankEntry ?: return
        val plateItem = richTplItem.plateItem
        // Adding the first tab selects it before its text is set, so the listener returns early
        // and the list is filled below.
        initTab(rankEntry)
        mList.clear()
        tabData.clear()
        if (rankEntry.data.isNotEmpty()) {
            rankEntry.data.forEach { tabData[it.ranking_name] = TmpPd(plateItem.id, it.items as MutableList<PlateDetailData>) }
            // If the first ranking has 5 items, mList gets 5 entries tagged with the plate id and
            // that ranking's name.
            rankEntry.data[0].items.mapTo(mList) { RankSectionEntry(it, plateItem.id, rankEntry.data[0].ranking_name) }
            setDecoration()
        }
        tvRTAll.visibility = if (rankEntry.data.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun initTab(rankEntry: RankEntry) {
        tbRTRank.removeAllTabs()
        rankEntry.data.forEachIndexed { index, rk ->
            tbRTRank.addTab(tbRTRank.newTab())
            tbRTRank.getTabAt(index)?.setCustomView(R.layout.common_tab_item)?.text = rk.ranking_name
        }
    }

    private fun initView() {
        tvRTAll.onClick {
            MCRouterUtils.navigationActivity("/searchlib/main")
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // The span count of 3 matches the column count given to GridItemDecoration.
        rvRTRank.layoutManager = GridLayoutManager(context, 3)
        rvRTRank.isNestedScrollingEnabled = false

        tbRTRank.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val rankName = tab.text ?: return
                val tmpPd = tabData[rankName]
                mList.clear()
                tmpPd?.also {
                    // If no cached ranking matches the tab text, mList stays empty and the grid is
                    // cleared.
                    it.pd?.mapTo(mList) { m ->
                        RankSectionEntry(m, it.richTplId, rankName.toString())
                    }
                }
                setDecoration()
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Keeps exactly one decoration. Its item count is fixed when it is built, so it is replaced
     * every time mList changes size.
     */
    private fun setDecoration() {
        if (rvRTRank.itemDecorationCount == 0) {
            val dividerInt = context.resources.getDimensionPixelSize(R.dimen.size_6dp)
            rvRTRank.addItemDecoration(GridItemDecoration(3, dividerInt, mList.size))
        } else {
            rvRTRank.removeItemDecorationAt(0)
            setDecoration()
        }
    }
}

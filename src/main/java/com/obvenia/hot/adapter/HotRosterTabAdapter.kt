/*
 * Supplies a vertical tab layout with one tab per RosterInfo, titled by plate_name. Tabs have no
 * badge, icon or background.
 */
package com.obvenia.hot.adapter

import android.content.Context
import com.obvenia.common.entry.film.RosterInfo
import com.obvenia.hot.R
import q.rorbin.verticaltablayout.adapter.TabAdapter
import q.rorbin.verticaltablayout.widget.ITabView

class HotRosterTabAdapter(context: Context, tabs: MutableList<RosterInfo>) : TabAdapter {
    private val ctx = context
    /**
     * The list is held by reference, so changes to the caller's list change the count and titles.
     */
    private val tabList = tabs
    override fun getTitle(position: Int): ITabView.TabTitle {
        return ITabView.TabTitle.Builder().apply {
            // position must lie within 0 until getCount().
            setContent(tabList[position].plate_name)
            setTextColor(ctx.resources.getColor(R.color.terra_cotta), ctx.resources.getColor(R.color.dark_black))
            setTextSize(14)
        }.build()
    }

    override fun getBadge(position: Int): ITabView.TabBadge? {
        return null
    }

    override fun getIcon(position: Int): ITabView.TabIcon? {
        return null
    }

    override fun getBackground(position: Int): Int {
        // 0 is passed as "no background resource" for every tab.
        return 0
    }

    override fun getCount(): Int = tabList.size
}

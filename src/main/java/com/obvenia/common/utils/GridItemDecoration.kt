/*
 * Splits a gap of divider pixels between neighbouring columns and puts it below every row except
 * the last, working only from each item's adapter position.
 */
package com.obvenia.common.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格间距：spanCount 列，列与列、行与行之间留 divider 的空白，
 * 最后一行（按 count 项计算）下方不留
 */
class GridItemDecoration(private val spanCount: Int, private val divider: Int, private val count: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // 每列分得相同的宽度：左边 column * divider / spanCount，右边补足
        outRect.left = column * divider / spanCount
        // With spanCount 3 and divider 30, columns get (left, right) of (0, 20), (10, 10) and (20,
        // 0). Each column gives up 20, and each gap between columns adds up to 30.
        outRect.right = divider - (column + 1) * divider / spanCount
        // With count 10 and spanCount 3, lastRow is 3, so position 9 gets no bottom gap but
        // position 8 does.
        val lastRow = (count - 1) / spanCount
        outRect.bottom = if (position / spanCount < lastRow) divider else 0
    }
}

/*
 * Reserves space after list items through getItemOffsets and paints a rectangle into that space in
 * onDraw. Both ask hasDivider, so the items that get a gap are the ones that get a line. Vertical
 * lines run across the parent's width minus its padding and the margins. Horizontal lines run down
 * the child's height minus the margins.
 */
package com.obvenia.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：orientation 为 RecyclerView.VERTICAL 时在每项下方画一条 size 高的线，
 * HORIZONTAL 时在每项右侧画一条 size 宽的线；startMargin/endMargin 为线两端的留白，
 * showLast 为 false 时最后一项后面没有分割线
 */
class DividerItemDecoration @JvmOverloads constructor(
    private val orientation: Int,
    color: Int,
    private val size: Int,
    private val startMargin: Int = 0,
    private val endMargin: Int = 0,
    private val showLast: Boolean = true
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position gets nothing. With showLast false and 5 items,
        // position 4 fails 4 < 4. With no adapter the count is 0, so only showLast lets a line
        // through.
        return position != RecyclerView.NO_POSITION &&
                (showLast || position < (parent.adapter?.itemCount ?: 0) - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(view, parent)) return
        // The gap goes only on the bottom (vertical) or the right (horizontal), which is where
        // onDraw paints.
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == RecyclerView.VERTICAL) {
                // The line starts at the child's bottom edge, so it fills the gap that the bottom
                // offset reserved.
                val top = child.bottom.toFloat()
                c.drawRect((parent.paddingLeft + startMargin).toFloat(), top,
                    (parent.width - parent.paddingRight - endMargin).toFloat(), top + size, paint)
            } else {
                // The line starts at the child's right edge, inside the right-hand offset.
                val left = child.right.toFloat()
                c.drawRect(left, (child.top + startMargin).toFloat(), left + size,
                    (child.bottom - endMargin).toFloat(), paint)
            }
        }
    }
}

/*
 * Adds horizontal item spacing for grids of two or three columns; any other limit leaves every
 * offset at zero.
 */
package com.obvenia.common.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TMGridDivider(var limit: Int, var margin: Int) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        if (limit == 2){
            // Odd positions (1, 3, 5…) get the margin on the right only.
            if (parent.getChildLayoutPosition(view) % 2 != 0){
                outRect.set(0, 0, margin, 0)
            }
        }
        else if(limit == 3) {
            //行数
            val rowSize = parent.adapter!!.itemCount / 3 + 1
            // Checks positions 3i−1. For i=0 this is −1, which never matches, so with 7 items
            // rowSize is 3 and only positions 2 and 5 get the margin on both sides.
            for (i in 0 until rowSize) {
                if (parent.getChildLayoutPosition(view) == limit * i - 1) {
                    outRect.set(margin, 0, margin, 0)
                }
            }

        }


    }


}

/*
 * Detects the soft keyboard opening or closing by checking the activity window's visible height on
 * every global layout pass. The first pass only records a baseline height. Later passes compare
 * against that baseline and report only changes of more than 200 pixels, then store the new height
 * as the baseline so each shift is reported once. Outside code attaches the callback through
 * setListener, because the setter is private.
 */
package com.obvenia.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

open class SoftKeyBoardListener(activity: Activity) {
    private var rootViewVisibleHeight = 0
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null
    private val rootView: View

    init {
        val window = activity.window
        rootView = window.decorView
        // Fires on every layout pass of the decor view, so the checks below must return early when
        // nothing relevant changed.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            //获取当前窗口可视区域大小
            rootView.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            // Zero means nothing has been measured yet, so the first pass only stores the height
            // and never fires a callback.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度没有变化，可以不看软键盘是显示还是隐藏
            if (rootViewVisibleHeight == visibleHeight) {
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度变小超过200，可以看作软键盘显示了，并记录新的显示高度
            if (rootViewVisibleHeight - visibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener!!.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                }
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度变大超过200，可以看作软键盘隐藏了，并记录新的显示高度
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener!!.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                }
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
        }
    }

    private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    companion object {
        fun setListener(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener){
            // The instance is not returned, but the layout listener registered in init still
            // refers to it, so callbacks keep arriving.
            val softKeyBoardListener = SoftKeyBoardListener(activity)
            softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
        }
    }
}

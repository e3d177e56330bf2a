/*
 * Shows a bottom-anchored popup holding a vertical list of strings, where tapping a row reports
 * its position and text to a SelectItem listener and then dismisses the popup. The constructor
 * builds the adapter around an initially empty list before initView binds it to the RecyclerView
 * from the inflated layout. Rows are supplied afterwards through setData or camera, and both
 * return the popup so calls can be chained.
 */
package com.obvenia.mmine.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.R
import com.obvenia.common.utils.DividerItemDecoration
import razerdp.basepopup.BasePopupWindow

class VerticalListPopup(context: Context, listener: SelectItem) : BasePopupWindow(context) {

    private lateinit var recyclerView: RecyclerView
    private val list: MutableList<String> = ArrayList()

    private var listener: SelectItem? = null
    private val adapter: PopupAdapter

    init {
        popupGravity = Gravity.BOTTOM
        this.listener = listener
        // The adapter has to exist before initView runs, because initView attaches it to the
        // RecyclerView.
        this.adapter = PopupAdapter(list, listener, this)

        initView()
    }

    override fun onCreateShowAnimation(): Animation {
        // The show animation slides vertically from 1 to 0 over 50 ms, and the dismiss animation
        // below uses the same values reversed.
        return getTranslateVerticalAnimation(1f, 0f, 50)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 50)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_vertical_list)
    }


    private fun initView() {
        recyclerView = findViewById(R.id.recyclerView)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@VerticalListPopup.adapter

            val mDivider = ContextCompat.getColor(context, R.color.divider_listview)
            val mHeight = context.resources.getDimensionPixelSize(R.dimen.size_1dp)
            // Adds a vertical divider between rows, drawn in the divider colour at a height of
            // 1dp.
            val itemDecoration = DividerItemDecoration(LinearLayout.VERTICAL, mDivider, mHeight, 0, 0, true)
            addItemDecoration(itemDecoration)
        }
    }

    fun setData(data: List<String>): VerticalListPopup {
        // Replaces whatever rows were shown before rather than appending to them.
        adapter.setNewData(data)
        return this
    }


    // 设置默认数据
    fun camera(): VerticalListPopup {
        val rows = arrayOf("拍照", "相册上传", "取消")
        // Fills three fixed rows, so a listener sees the last row at position 2.
        adapter.setNewData(rows.toList())
        return this
    }


    interface SelectItem {
        fun select(position: Int, item: String)
    }


    class PopupAdapter(data: MutableList<String>, listener: SelectItem, pop: VerticalListPopup) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_vertical_list, data) {

        private var listener: SelectItem? = null
        private var popup: VerticalListPopup

        init {
            this.listener = listener
            this.popup = pop
        }

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text, item)
            helper.getView<TextView>(R.id.text).setOnClickListener {
                // The popup closes after every tap, even when no listener is set, and
                // adapterPosition is read at click time so it reflects the row's current place.
                listener.let {
                    it?.select(helper.adapterPosition, item)
                    popup.dismiss()
                }
            }
        }

    }


}

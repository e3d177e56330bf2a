/*
 * Renders a mixed-template list by mapping each RichTplItem type constant to a layout and handing
 * the item to the custom view inside that layout. The init block registers eleven types, M1 to
 * M11, each with its own layout. convert switches on the holder's view type, looks up the view and
 * calls its notifyData. The banner gets only the item. Every other view also receives the
 * RichInterface given to this adapter, so purchase actions from any row reach the same handler.
 */
package com.mivonia.richtpl.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.model.RichTplItem
import com.mivonia.richtpl.ui.widget.BannerView
import com.mivonia.richtpl.ui.widget.M10View
import com.mivonia.richtpl.ui.widget.M11View
import com.mivonia.richtpl.ui.widget.M3View
import com.mivonia.richtpl.ui.widget.M4View
import com.mivonia.richtpl.ui.widget.M5View
import com.mivonia.richtpl.ui.widget.M6View
import com.mivonia.richtpl.ui.widget.M7View
import com.mivonia.richtpl.ui.widget.M8View
import com.mivonia.richtpl.ui.widget.M9View
import com.mivonia.richtpl.ui.widget.RankView

class RichTplAdapter( data: MutableList<RichTplItem>,private val richInterface: RichInterface) : BaseMultiItemQuickAdapter<RichTplItem, BaseViewHolder>(data) {

    /**
     * Each type constant needs a registered layout before rows of that type are created; a type
     * missing here has no layout to inflate.
     */
    init {
        addItemType(RichTplItem.M1, R.layout.widget_banner)
        addItemType(RichTplItem.M2, R.layout.widget_rank)
        addItemType(RichTplItem.M3, R.layout.widget_m3)
        addItemType(RichTplItem.M4, R.layout.widget_m4)
        addItemType(RichTplItem.M5, R.layout.widget_m5)
        addItemType(RichTplItem.M6, R.layout.widget_m6)
        addItemType(RichTplItem.M7, R.layout.widget_m7)
        addItemType(RichTplItem.M8, R.layout.widget_m8)
        addItemType(RichTplItem.M9, R.layout.widget_m9)
        addItemType(RichTplItem.M10, R.layout.widget_m10)
        addItemType(RichTplItem.M11, R.layout.widget_m11)
    }

    override fun convert(helper: BaseViewHolder, item: RichTplItem) {
        // The when has no else branch, so a view type not listed is inflated but never bound.
        when (helper.itemViewType) {
            RichTplItem.M1 -> {
                // The banner is the only template given no RichInterface, so it cannot start a
                // purchase through it.
                helper.getView<BannerView>(R.id.vBanner).notifyData(item)
            }
            RichTplItem.M2 -> {
                helper.getView<RankView>(R.id.vRTRank).notifyData(item,richInterface)
            }
            RichTplItem.M3 -> {
                // Types M3 to M11 all use the id vRT; the type argument must match the class
                // placed under that id in each layout, or getView fails with a cast error.
                helper.getView<M3View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M4 -> {
                helper.getView<M4View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M5 -> {
                helper.getView<M5View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M6 -> {
                helper.getView<M6View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M7 -> {
                helper.getView<M7View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M8 -> {
                helper.getView<M8View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M9 -> {
                helper.getView<M9View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M10 -> {
                helper.getView<M10View>(R.id.vRT).notifyData(item,richInterface)
            }
            RichTplItem.M11 -> {
                helper.getView<M11View>(R.id.vRT).notifyData(item,richInterface)
            }

        }

    }

}

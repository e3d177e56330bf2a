/*
 * Fills a section layout from a RichTplItem with a header title and up to three items, placed in
 * the left, right-top and right-bottom slots. notifyData writes the item's id into the shared
 * source before initTopItemView binds anything, so every show event, click event, route and
 * purchase call carries it. Tapping a cover logs a click for some content types and routes by
 * content_url. Tapping the buy icon goes through buyNow, which checks sign-in and then picks one
 * of three RichInterface calls from saved SpHelper state.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.PlateItem
import com.obvenia.common.entry.film.Source
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.FrescoUtils
import com.obvenia.common.utils.MCUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.model.RichTplItem

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 板块视图，最多展示三项（左、右上、右下）
 */
class M9View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * source1 is fixed at construction, while source2 is overwritten on each bind and read later
     * by the click listeners and buyNow.
     */
    private val source: Source = Source("板块", "")

    init {
        // Inflating into this view makes the layout's children reachable through the findViewById
        // calls below.
        inflate(context, R.layout.view_m9, this)
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        val plateDetailEntry = richTplItem.plateDetailEntry
        // If plateDetailEntry is null, nothing is updated and views from any earlier bind stay as
        // they were.
        plateDetailEntry?.let {
            richTplItem.plateItem.run {
                // Must run before initTopItemView, because show events fire during binding and
                // read source2.
                source.source2 = id
                initTopItemView(this, it, richInterface)
            }
        }
    }

    private fun initTopItemView(item: PlateItem, result: PlateDetailEntry, richInterface: RichInterface) {
        val vRTHeader = findViewById<View>(R.id.vRTHeader)
        val tvRTTitle = vRTHeader.findViewById<TextView>(R.id.tvRTTitle)
        tvRTTitle.text = item.plate_title
        // The header title is set before this check, so an empty list still updates the title but
        // leaves slot contents from an earlier bind.
        if (result.data.isNullOrEmpty()) return
        // Only counts of 1 or 2 hide slots; a rebind shows both first, so three or more items
        // fill every slot.
        findViewById<View>(R.id.vRTM9RightTop).visibility = View.VISIBLE
        findViewById<View>(R.id.vRTM9RightBottom).visibility = View.VISIBLE
        when (result.data.size) {
            1 -> {
                findViewById<View>(R.id.vRTM9RightTop).visibility = View.GONE
                findViewById<View>(R.id.vRTM9RightBottom).visibility = View.GONE
            }
            2 -> {
                findViewById<View>(R.id.vRTM9RightBottom).visibility = View.GONE
            }
        }
        // Caps the list at three items; for example, five items bind indexes 0 to 2 and two items
        // bind 0 to 1.
        val shown = result.data.subList(0, Math.min(3, result.data.size))
        for (i in 0 until shown.size) {
            val data = shown[i]
            // Index picks the slot; the else branch is unreachable because shown holds at most
            // three items.
            val vRTM9 = when (i) {
                0 -> findViewById<View>(R.id.vRTM9Left)
                1 -> findViewById<View>(R.id.vRTM9RightTop)
                2 -> findViewById<View>(R.id.vRTM9RightBottom)
                else -> findViewById<View>(R.id.vRTM9Left)
            }
            val ivRTCover = vRTM9.findViewById<SimpleDraweeView>(R.id.ivRTCover)
            FrescoUtils.setGifImage(ivRTCover, data.pic_url)
            val contentUrlType = data.content_url_type.toString()
            // Fires on every bind, so rebinding the same data reports it again.
            StatisticalMethod.showEvent(ShowEvent(data.id, contentUrlType, source.source1, source.source2))
            // Each bind replaces the listener, which captures this pass's data and contentUrlType.
            ivRTCover.onClick {
                //点击事件入库
                if (MCUtils.run { contentUrlType.isNotFilm() }) {
                    // Only types for which isNotFilm is true get a click event; navigation happens
                    // either way.
                    StatisticalMethod.clickEvent(ClickEvent(data.id, contentUrlType, source.source1, source.source2))
                }
                MCRouterUtils.navigationActivity(data.content_url, source.toHashMap())
            }
            val ivRTBuy = vRTM9.findViewById<ImageView>(R.id.ivRTBuy)
            // The icon shows only when sell_status is "1", and film_status picks its image.
            ivRTBuy.visibility = if (data.sell_status == "1") View.VISIBLE else View.GONE
            ivRTBuy.setImageResource(if (data.film_status == "1") R.drawable.ic_buy_orange else R.drawable.ic_buy_gray_1)
            ivRTBuy.onClick {
                buyNow(richInterface, data.id)
            }
            val tvRTTitle2 = vRTM9.findViewById<TextView>(R.id.tvRTTitle)
            tvRTTitle2.text = data.title
            val tvRTSubTitle = vRTM9.findViewById<TextView>(R.id.tvRTSubTitle)
            tvRTSubTitle.text = data.subtitle
        }
    }

    /**
     * Needs the view's context to be a BaseActivity, or the cast throws.
     */
    private fun buyNow(richInterface: RichInterface, filmId: String) {
        //判断登录
        if (MCUtils.noSign(context as BaseActivity, false)) return
        // Logged only after the sign-in check passes, using the fixed type "1001".
        StatisticalMethod.clickEvent(ClickEvent(filmId, "1001", source.source1, source.source2))
        // With no saved cinema, showShopDialog runs; with a cinema but no hallTimeEntry,
        // chooseTime runs; with both, createOrder runs.
        if (SpHelper.insureCinema.isNullOrEmpty()) {
            richInterface.showShopDialog(filmId, source)
        } else {
            if (SpHelper.hallTimeEntry == null) {
                richInterface.chooseTime(filmId, source)
            } else {
                richInterface.createOrder(filmId, source)
            }
        }
    }
}

/*
 * Shows a single featured item from a plate (cover image, buy button, title and subtitle) and
 * wires its clicks to the purchase flow or to navigation. notifyData sets the plate id on the
 * shared source, then renderView draws the first entry and logs its show event, and bindEvent
 * attaches handlers that read source at click time. Both steps use only the first data entry; a
 * null or empty plate detail leaves the view as it was.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.PlateDetailData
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

import kotlinx.android.synthetic.main.item_m4.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class M4View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {
    /**
     * Tracking context shared by show events, click events and navigation; its fields are
     * overwritten on each notifyData.
     */
    private val source = Source("板块", "")

    init {
        View.inflate(context, R.layout.item_m4, this)
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        val plateDetail = richTplItem.plateDetailEntry ?: return
        if (plateDetail.data.isEmpty()) {
            return
        }
        // Set before renderView so the show event carries this plate's id.
        source.source2 = richTplItem.plateItem.id
        val first = plateDetail.data.first()
        renderView(richTplItem.plateItem, first)
        bindEvent(richInterface, first)
    }

    private fun renderView(plateItem: PlateItem, first: PlateDetailData) {
        FrescoUtils.setGifImage(ivRTCover, first.pic_url)
        // The buy button is visible only when sell_status is "1"; film_status picks the orange
        // icon for "1" and the gray one otherwise.
        ivRTBuy.visibility = if (first.sell_status == "1") View.VISIBLE else View.GONE
        ivRTBuy.setImageResource(if (first.film_status == "1") R.drawable.ic_buy_orange else R.drawable.ic_buy_gray_1)
        tvRTTitle.text = plateItem.plate_title
        tvRTSubTitle.text = plateItem.plate_subtitle
        source.dataType = first.content_url_type.toString()
        StatisticalMethod.showEvent(ShowEvent(first.id, first.content_url_type.toString(), source.source1, source.source2))
    }

    private fun bindEvent(richInterface: RichInterface, first: PlateDetailData) {
        ivRTBuy.onClick {
            if (MCUtils.noSign(context as BaseActivity, false)) {
                return@onClick
            }
            val id = first.id
            if (id.isEmpty()) {
                return@onClick
            }
            StatisticalMethod.clickEvent(ClickEvent(id, "1001", source.source1, source.source2))
            // Purchase path: with no stored cinema the shop dialog opens, with a cinema but no
            // stored hall time a time is chosen, and with both stored an order is created.
            val insureCinema = SpHelper.insureCinema
            if (insureCinema == null || insureCinema.isEmpty()) {
                richInterface.showShopDialog(id, source)
                return@onClick
            }
            if (SpHelper.hallTimeEntry == null) {
                richInterface.chooseTime(id, source)
            } else {
                richInterface.createOrder(id, source)
            }
        }
        val dataType = first.content_url_type.toString()
        source.dataType = dataType
        ivRTCover.onClick {
            // A click event is logged here only for non-film types; navigation happens in every
            // case, passing source as a map.
            if (MCUtils.run { dataType.isNotFilm() }) {
                StatisticalMethod.clickEvent(
                    ClickEvent(
                        first.id, dataType, source.source1, source.source2
                    )
                )
            }
            MCRouterUtils.navigationActivity(first.content_url, source.toHashMap())
        }
    }
}

/*
 * Binds a plate's detail entries into a three-slot layout, where the first entry fills the right
 * slot and the second and third fill the upper and lower left slots. notifyData does nothing when
 * the item has no detail entry; otherwise it writes the plate id into the shared Source before
 * binding. Every show statistic, click statistic and navigation call reads that Source. Each bound
 * slot reports a show event as soon as it is bound, opens the entry's content_url when its cover
 * is tapped, and starts buyNow when its buy icon is tapped.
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
import com.obvenia.common.entry.film.PlateDetailData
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

import kotlin.math.min

import org.jetbrains.anko.sdk27.coroutines.onClick

class M10View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * One Source serves all slots; source1 stays fixed while source2 is overwritten on each bind
     * with the current plate id.
     */
    private val source = Source("板块", "")

    init {
        inflate(context, R.layout.view_m10, this)
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        richTplItem.plateDetailEntry?.apply {
            val plateItem = richTplItem.plateItem
            // Set before initTopItemView, because the show events fired during binding already
            // read source2.
            source.source2 = plateItem.id
            initTopItemView(plateItem, this, richInterface)
        }
    }

    private fun initTopItemView(
        plateItem: PlateItem,
        detailEntry: PlateDetailEntry,
        richInterface: RichInterface
    ) {
        // The header title is written before the empty check, so a plate with no entries still
        // updates its title.
        findViewById<View>(R.id.vRTHeader)
            .findViewById<TextView>(R.id.tvRTTitle)
            .text = plateItem.plate_title
        val data = detailEntry.data
        // Returning here leaves every slot with its visibility and content from the previous bind.
        if (data.isNullOrEmpty()) {
            return
        }
        // Unused slots are hidden: one item hides both left slots, two items hide only the lower
        // one. A rebind shows both first, for a plate with more items than the last.
        findViewById<View>(R.id.vRTM10LeftTop).visibility = View.VISIBLE
        findViewById<View>(R.id.vRTM10LeftBottom).visibility = View.VISIBLE
        // Three or more entries match no branch, so all three slots stay visible; for example,
        // five entries show every slot.
        when (detailEntry.data.size) {
            1 -> {
                findViewById<View>(R.id.vRTM10LeftTop).visibility = View.GONE
                findViewById<View>(R.id.vRTM10LeftBottom).visibility = View.GONE
            }
            2 -> findViewById<View>(R.id.vRTM10LeftBottom).visibility = View.GONE
        }
        // Caps binding at three entries: five entries give indices 0 to 2, and two entries give
        // indices 0 and 1.
        val cList = detailEntry.data.subList(0, min(3, detailEntry.data.size))
        cList.forEachIndexed { index, pData ->
            val cItem = when (index) {
                0 -> findViewById<View>(R.id.vRTM10Right)
                1 -> findViewById<View>(R.id.vRTM10LeftTop)
                2 -> findViewById<View>(R.id.vRTM10LeftBottom)
                else -> findViewById<View>(R.id.vRTM10Right)
            }
            cItem.findViewById<SimpleDraweeView>(R.id.ivRTCover)
                .run {
                    FrescoUtils.setGifImage(this, pData.pic_url)
                    val mType = pData.content_url_type.toString()
                    // Fired on every bind, so rebinding the same plate reports the show again.
                    StatisticalMethod.showEvent(
                        ShowEvent(
                            pData.id,
                            mType,
                            source.source1,
                            source.source2
                        )
                    )
                    onClick {
                        // Only non-film types record a click statistic, but navigation below runs
                        // for every type.
                        if (MCUtils.run { mType.isNotFilm() }) {
                            StatisticalMethod.clickEvent(
                                ClickEvent(
                                    pData.id,
                                    mType,
                                    source.source1,
                                    source.source2
                                )
                            )
                        }
                        MCRouterUtils.navigationActivity(pData.content_url, source.toHashMap())
                    }
                }
            cItem.findViewById<ImageView>(R.id.ivRTBuy)
                .run {
                    // The icon shows only when sell_status is exactly "1"; film_status "1" selects
                    // the orange icon and any other value selects the gray one.
                    visibility = if (pData.sell_status == "1") View.VISIBLE else View.GONE
                    setImageResource(
                        if ("1" == pData.film_status) R.drawable.ic_buy_orange
                        else R.drawable.ic_buy_gray_1
                    )
                    onClick {
                        buyNow(richInterface, pData)
                    }
                }
            cItem.findViewById<TextView>(R.id.tvRTTitle).text = pData.title
            cItem.findViewById<TextView>(R.id.tvRTSubTitle).text = pData.subtitle
        }
    }

    private fun buyNow(richInterface: RichInterface, pData: PlateDetailData) {
        // The cast requires the view's context to be a BaseActivity, or it throws
        // ClassCastException; a true result from noSign ends the flow before any statistic.
        if (MCUtils.noSign(context as BaseActivity, false)) {
            return
        }
        val id = pData.id
        // An empty id stops the flow before the click statistic is recorded.
        if (id.isEmpty()) {
            return
        }
        StatisticalMethod.clickEvent(
            ClickEvent(
                pData.id,
                "1001",
                source.source1,
                source.source2
            )
        )
        // No stored cinema leads to the shop dialog; a cinema without a hall time leads to time
        // selection; with both stored, the order is created directly.
        if (SpHelper.insureCinema.isNullOrEmpty()) {
            richInterface.showShopDialog(id, source)
        } else {
            if (SpHelper.hallTimeEntry == null) {
                richInterface.chooseTime(id, source)
            } else {
                richInterface.createOrder(id, source)
            }
        }
    }
}

/*
 * Renders a ranking section: the first entry of a plate's detail data fills a cover, titles and a
 * buy button, and the remaining entries feed a horizontal RecyclerView through RankAdapter.
 * notifyData is the entry point; it creates the adapter on first use, binds the top item, then
 * refills the shared mList and tells the adapter to redraw. Cover taps route to the entry's
 * content URL, and buy taps pick the next purchase step through RichInterface.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.PlateDetailData
import com.obvenia.common.entry.film.Source
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.FrescoUtils
import com.obvenia.common.utils.MCUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RankAdapter
import com.mivonia.richtpl.model.RankSectionEntry
import com.mivonia.richtpl.model.RichTplItem

import kotlinx.android.synthetic.main.view_m8.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class M8View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var mAdapter: RankAdapter
    /**
     * The adapter holds this same list, so it is changed in place and never replaced.
     */
    private val mList = mutableListOf<RankSectionEntry>()

    init {
        inflate(context, R.layout.view_m8, this)

        initRecyclerView()
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        val data = richTplItem.plateDetailEntry?.data ?: return
        if (data.isEmpty()) return
        // The adapter is built only on the first call with non-empty data, so the RichInterface
        // passed to later calls never reaches the adapter.
        if (!::mAdapter.isInitialized) {
            mAdapter = RankAdapter(
                R.layout.item_m6,
                R.layout.item_header,
                mList,
                richInterface
            )
            rvRT.adapter = mAdapter
        }
        // The first entry is shown as the top item, the rest go into the list
        initTopItemView(richTplItem, data.first(), richInterface)

        mList.clear()
        // Skips the top item; with 5 entries the list gets 4 rows, and with 1 entry it becomes
        // empty.
        mList.addAll(data.subList(1, data.size).map {
            RankSectionEntry(it, richTplItem.plateItem.id)
        })
        mAdapter.notifyDataSetChanged()
    }

    private fun initTopItemView(
        richTplItem: RichTplItem,
        topItem: PlateDetailData,
        richInterface: RichInterface
    ) {
        FrescoUtils.setGifImage(ivRTCover, topItem.pic_url)

        val plateItem = richTplItem.plateItem
        tvRTTitle.text = plateItem.plate_title
        tvRTSubTitle.text = plateItem.plate_subtitle
        val source = Source("板块", plateItem.id)
        val mType = topItem.content_url_type.toString()
        StatisticalMethod.showEvent(ShowEvent(plateItem.id, mType, source.source1, source.source2))
        // Each notifyData call sets a new listener, replacing the previous one.
        ivRTCover.onClick {
            if (MCUtils.run { mType.isNotFilm() }) {
                StatisticalMethod.clickEvent(ClickEvent(topItem.id, mType, source.source1, source.source2))
            }
            MCRouterUtils.navigationActivity(topItem.content_url, source.toHashMap())
        }

        // The button shows only when sell_status is "1", and film_status chooses its drawable.
        ivRTBuy.visibility = if (topItem.sell_status == "1") View.VISIBLE else View.GONE
        ivRTBuy.setImageResource(
            if (topItem.film_status == "1") R.drawable.ic_buy_orange
            else R.drawable.ic_buy_gray_1
        )
        ivRTBuy.onClick {
            buyNow(richInterface, topItem, richTplItem)
        }
    }

    private fun initRecyclerView() {
        rvRT.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun buyNow(
        richInterface: RichInterface,
        topItem: PlateDetailData,
        richTplItem: RichTplItem
    ) {
        // Returns early, without logging or ordering, when MCUtils.noSign reports true.
        if (MCUtils.noSign(context as BaseActivity, false)) return
        val id = topItem.id
        val source = Source("板块", richTplItem.plateItem.id)
        StatisticalMethod.clickEvent(ClickEvent(id, "1001", source.source1, source.source2))
        // Only the first matching step runs, in this order: shop dialog, time choice, then order
        // creation.
        if (SpHelper.insureCinema.isNullOrEmpty()) {
            richInterface.showShopDialog(id, source)
        } else if (SpHelper.hallTimeEntry == null) {
            richInterface.chooseTime(id, source)
        } else {
            richInterface.createOrder(id, source)
        }
    }

}

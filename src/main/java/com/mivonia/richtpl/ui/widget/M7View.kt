/*
 * Renders a ranking block in which the first plate entry fills a featured header (title, subtitle,
 * cover and buy icon) and the remaining entries fill a two-column grid through RankAdapter.
 * Construction inflates the layout, wires the find-more link and sets the grid layout manager.
 * notifyData must then be called: it creates the adapter on first use, because the adapter needs a
 * RichInterface, and refills the shared mList. The buy icon chooses its purchase step from the
 * cinema and showtime state stored in SpHelper.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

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

import kotlinx.android.synthetic.main.view_m7.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class M7View @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var mAdapter: RankAdapter
    /**
     * The same list instance is passed to RankAdapter, so notifyData clears and refills it instead
     * of replacing it.
     */
    private val mList = arrayListOf<RankSectionEntry>()

    init {
        View.inflate(context, R.layout.view_m7, this)
        vRTFindMore.onClick {
            MCRouterUtils.navigationActivity("/searchlib/main")
        }
        initRecyclerView()
    }

    fun notifyData(richTplItem: RichTplItem, richInterface: RichInterface) {
        richTplItem.plateDetailEntry?.let { plateDetail ->
            if (plateDetail.data.isEmpty()) return
            // The adapter is built once, on the first non-empty data, using that call's
            // richInterface; later calls reuse it.
            if (!::mAdapter.isInitialized) {
                mAdapter = RankAdapter(R.layout.item_m5, R.layout.item_header, mList, richInterface)
                rvRT.adapter = mAdapter
            }
            val firstItem = plateDetail.data.first()
            initTopItemView(firstItem, richInterface)
            val plateItem = richTplItem.plateItem
            tvRTTitle.text = plateItem.plate_title
            mList.clear()
            // Skips the featured first entry: for example, 5 entries give 4 grid cells, and 1
            // entry gives an empty grid.
            mList.addAll(plateDetail.data.subList(1, plateDetail.data.size).map { RankSectionEntry(it, plateItem.id) })
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun initTopItemView(plateDetailData: PlateDetailData, richInterface: RichInterface) {
        tvRTM7Title.text = plateDetailData.title
        tvRTSubTitle.text = plateDetailData.subtitle
        // The buy icon is shown only when sell_status is exactly "1"; film_status separately picks
        // the orange or gray image.
        if (plateDetailData.sell_status == "1") {
            ivRTBuy.visibility = View.VISIBLE
        } else {
            ivRTBuy.visibility = View.GONE
        }
        ivRTBuy.setImageResource(if (plateDetailData.film_status == "1") R.drawable.ic_buy_orange else R.drawable.ic_buy_gray_1)
        FrescoUtils.setGifImage(ivRTCover, plateDetailData.pic_url)
        val source = Source("板块", "常规")
        val type = plateDetailData.content_url_type.toString()
        StatisticalMethod.showEvent(ShowEvent(plateDetailData.id, type, source.source1, source.source2))
        // Each notifyData call sets new click listeners, so the clicks use the latest item.
        ivRTCover.onClick {
            // The show event is always logged, but the click event only for types that are not
            // films.
            if (MCUtils.run { type.isNotFilm() }) {
                StatisticalMethod.clickEvent(ClickEvent(plateDetailData.id, type, source.source1, source.source2))
            }
            MCRouterUtils.navigationActivity(plateDetailData.content_url, source.toHashMap())
        }
        ivRTBuy.onClick {
            // Stops when noSign returns true; the cast requires this view's context to be a
            // BaseActivity.
            if (MCUtils.noSign(context as BaseActivity, false)) return@onClick
            val filmId = plateDetailData.id
            if (filmId.isEmpty()) return@onClick
            StatisticalMethod.clickEvent(ClickEvent(filmId, "1001", source.source1, source.source2))//购票
            // With no cinema stored, the shop dialog opens; with a cinema but no showtime,
            // chooseTime runs; with both, an order is created.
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

    private fun initRecyclerView() {
        rvRT.layoutManager = GridLayoutManager(context, 2)
    }
}

/*
 * Binds a ranking section list in which header rows and item rows share one data list of
 * RankSectionEntry. Header rows get a title and an optional background image. Item rows get a
 * title, a subtitle, an animated cover and a buy icon. Each item row builds a Source from its
 * section header, position and title, and uses it for show and click statistics and as route
 * parameters. A buy tap passes the sign-in check and then hands the film to RichInterface, picking
 * the step by what SpHelper has stored: a cinema, then a hall time.
 */
package com.mivonia.richtpl.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.Source
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.FrescoUtils
import com.obvenia.common.utils.MCUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.model.RankSectionEntry
import org.jetbrains.anko.sdk27.coroutines.onClick

class RankAdapter(layoutResId: Int, layoutHeaderId: Int, data: MutableList<RankSectionEntry>, private val richInterface: RichInterface) : BaseSectionQuickAdapter<RankSectionEntry, BaseViewHolder>(layoutResId, layoutHeaderId, data) {

    override fun convertHead(helper: BaseViewHolder, item: RankSectionEntry) {
        // Header binding is skipped for entries not flagged as headers, so such an entry bound
        // here leaves the header view unchanged.
        if (!item.isHeader) {
            return
        }
        if (!item.picUrl.isNullOrEmpty()) {
            helper.getView<SimpleDraweeView>(R.id.ivRTTitleBg).setImageURI(item.picUrl)
        }
        helper.setText(R.id.tvRTTitle, item.header)

    }

    override fun convert(helper: BaseViewHolder, item: RankSectionEntry) {
        // The position is 1-based and counts every row of the adapter, headers included;
        // adapterPosition 2 gives "[3]".
        val source = Source("板块",item.header,"[${helper.adapterPosition + 1}]",item.title)

        helper.setText(R.id.tvRTTitle, item.t.title)
                .setText(R.id.tvRTSubTitle, item.t.subtitle)
        val ivRTRankCover=helper.getView<SimpleDraweeView>(R.id.ivRTRankCover)
        FrescoUtils.setGifImage(ivRTRankCover, item.t.pic_url)
        val t = item.t
        // The numeric type is turned into a string once, so both the film check and the statistics
        // use the same text.
        val contentUrlType = t.content_url_type.toString()
        ivRTRankCover.setOnClickListener {
            // Only non-film content logs a click here, but navigation to content_url happens for
            // every cover tap.
            if (MCUtils.run { contentUrlType.isNotFilm() }){
                StatisticalMethod.clickEvent(ClickEvent(t.id,contentUrlType,source.source1, source.source2, source.source3, source.alias))
            }
            MCRouterUtils.navigationActivity(item.t.content_url, source.toHashMap())
        }
        val ivRTBuy = helper.getView<ImageView>(R.id.ivRTBuy)

        // This runs on every bind, so a row scrolled back into view logs another show event.
        StatisticalMethod.showEvent(
            ShowEvent(t.id,contentUrlType,source.source1, source.source2, source.source3, source.alias))

        // The buy handler is attached only when film_status is "1"; otherwise the gray icon is set
        // and a handler left from the row's earlier film is dropped.
        if (item.t.film_status == "1") {
            ivRTBuy.onClick {
                // When noSign returns true the tap stops here, before any statistic or purchase
                // step.
                if (MCUtils.noSign(ivRTBuy.context as BaseActivity, false)) return@onClick

                val filmId =item.t.id
                if (filmId.isEmpty()) return@onClick
                // Buy taps are logged with the fixed type "1001", not the row's content type.
                StatisticalMethod.clickEvent(ClickEvent(filmId,"1001",source.source1, source.source2, source.source3, source.alias))

                // The checks run in order: with no stored cinema the shop dialog opens; with a
                // cinema but no hall time, time selection; with both, an order is created.
                if (SpHelper.insureCinema.isNullOrEmpty()) {
                    richInterface.showShopDialog(filmId, source)
                    return@onClick
                }
                if (SpHelper.hallTimeEntry == null) {
                    richInterface.chooseTime(filmId,source)
                    return@onClick
                }
                richInterface.createOrder(filmId,source)
            }
            ivRTBuy.setImageResource(R.drawable.ic_buy_orange)
        } else {
            ivRTBuy.setOnClickListener(null)
            ivRTBuy.setImageResource(R.drawable.ic_buy_gray_1)
        }
        // Visibility depends only on sell_status, so sell_status "1" with a film_status other than
        // "1" shows a gray icon that does nothing.
        ivRTBuy.visibility = if (item.t.sell_status == "1") View.VISIBLE else View.GONE

    }
}

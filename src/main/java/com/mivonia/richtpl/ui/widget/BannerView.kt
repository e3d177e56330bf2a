/*
 * A ConstraintLayout that runs an MZBannerView carousel from a RichTplItem's plateDetailEntry.
 * notifyData passes the entry to initView, which shows the first item's picture blurred as the
 * background, wires the click and page-change listeners, loads the pages and starts autoplay. A
 * click logs a statistic for non-film types and routes to the item's content_url. A page change
 * logs a show event and swaps the blurred background. Both listeners keep the entry and read its
 * data list by page index.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.PlateDetailData
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.Source
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.ImageUtil
import com.obvenia.common.utils.MCUtils
import com.mivonia.richtpl.R
import com.mivonia.richtpl.model.RichTplItem
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var bannerView: MZBannerView<PlateDetailData>

    init{
        // Inflating attaches view_banner to this layout, so the carousel can be looked up here and
        // the non-null field is set before any call.
        bannerView = View.inflate(context, R.layout.view_banner, this).findViewById(R.id.vHotBanner)
    }

    fun notifyData(richTplItem: RichTplItem){
        // A null entry leaves the banner untouched.
        richTplItem.plateDetailEntry?.let {
            initView(it)
        }
    }

    private fun initView(plateDetailEntry: PlateDetailEntry) {
        // Null or empty data returns before any listener or page is set, so nothing plays.
        if (plateDetailEntry.data.isNullOrEmpty()) return
        val imageUtil = ImageUtil(context)
        imageUtil.showUrlBlur(findViewById(R.id.ivHotBannerBg), plateDetailEntry.data[0].pic_url)
        bannerView.setBannerPageClickListener(object : MZBannerView.BannerPageClickListener {
            override fun onPageClick(view: View, i: Int) {
                // Any exception thrown here, including an index past the end of data, is swallowed
                // and the click does nothing.
                try {
                    // The frame label uses i + 1, so the first page (i = 0) is reported as frame
                    // 1.
                    val source = Source("轮播图", "热映", "第" + (i + 1) + "帧")
                    val plateDetailData = plateDetailEntry.data[i]
                    val data_type = plateDetailData.content_url_type.toString()
                    source.dataType = data_type
                    // The click statistic is sent only when isNotFilm is true, but navigation
                    // below runs for every type.
                    if (MCUtils.run { data_type.isNotFilm() }) {
                        StatisticalMethod.clickEvent(ClickEvent(plateDetailData.id,
                                data_type, source.source1, source.source2,
                                source.source3, "", 0, 1, plateDetailData.type.toString()))
                    }
                    MCRouterUtils.navigationActivity(plateDetailData.content_url, source.toHashMap())
                } catch (e: Exception) {
                }

            }
        })
        // 设置自动播放间隔
        bannerView.setDelayedTime(5000)
        bannerView.setIndicatorVisible(false)
        // 设置banner数据
        bannerView.setPages(plateDetailEntry.data, MZHolderCreator<BannerViewHolder> { BannerViewHolder() })
        // 开始自动轮播或者start
        bannerView.start()
        // Runs on each page selection. It reads the same data list by position, with no try block
        // around it.
        bannerView.addPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val source: Source
                val index = "第" + (position + 1) + "帧"
                source = Source("轮播图", "热映", index)
                val plateDetailData = plateDetailEntry.data[position]
                StatisticalMethod.showEvent(ShowEvent(plateDetailData.id,
                        plateDetailData.content_url_type.toString(), source.source1,
                        source.source2, source.source3, "", 1, plateDetailData.type.toString()))
                // The show event is already logged here. A page with an empty pic_url keeps the
                // previous blurred background.
                if (plateDetailEntry.data[position].pic_url.isEmpty()) return
                val imageUtil = ImageUtil(context)
                imageUtil.showUrlBlur(findViewById(R.id.ivHotBannerBg), plateDetailEntry.data[position].pic_url)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }
}

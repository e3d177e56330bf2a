/*
 * Binds a sectioned list of shops: header rows show a title and item rows show shop details. Each
 * item row gets its distance from LocationManager, a clickable route view and a status badge whose
 * text and background depend on the status code.
 */
package com.obvenia.mcabin.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.gaodemap.util.LocationManager
import com.obvenia.mcabin.R
import com.obvenia.mcabin.entry.CinemaHeadEntry

class NearCinemaAdapter(
    layoutResId: Int, headResId: Int, data: MutableList<CinemaHeadEntry>
) : BaseSectionQuickAdapter<CinemaHeadEntry, BaseViewHolder>(layoutResId, headResId, data) {

    /**
     * When false, the distance text is left blank.
     */
    var isCurrCity = true
    override fun convertHead(helper: BaseViewHolder, item: CinemaHeadEntry) {
        helper.setText(R.id.headTv, item.header)
    }


    override fun convert(helper: BaseViewHolder, item: CinemaHeadEntry) {

        val distance =
            LocationManager.transferDistance(item.t.latitude, item.t.longitude)
        // Joins start and end times with a dash; for example, "09:00" and "22:00" give
        // "09:00-22:00".
        val shopTime = "${item.t?.bussiness_start_time}-${item.t?.bussiness_end_time}"

        helper.setText(R.id.shopNameTv, item.t?.name)
            .setText(R.id.addressTv, item.t?.address)
            .setText(R.id.tvShopTime, shopTime)
            .addOnClickListener(R.id.route)
            .setText(R.id.distanceTv, if (!isCurrCity) "" else distance)
            .setGone(R.id.tvShopStatus, item.t == null || item.t?.status != 1)


        val tvShopStatus = helper.getView<TextView>(R.id.tvShopStatus)
        // Resetting the background on every bind keeps a recycled row from keeping the status-11
        // background.
        helper.setBackgroundRes(R.id.tvShopStatus, R.drawable.bg_4f_2dp)

        // The badge is hidden for status 1; codes 4, 12, 13 and 130 share one label.
        when (item.t?.status) {
            4, 12, 13, 130 -> {
                tvShopStatus.text = mContext.getString(R.string.m_shop_4)
            }
            10 -> {
                tvShopStatus.text = mContext.getString(R.string.m_shop_10)
            }
            11 -> {
                tvShopStatus.text = mContext.getString(R.string.m_shop_11)
                helper.setBackgroundRes(R.id.tvShopStatus, R.drawable.bg_d5_2dp)
            }
        }


    }
}

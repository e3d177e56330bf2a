/*
 * A page holder for MZBannerView. createView inflates the common module's banner_item layout and
 * keeps its image and text views, and onBind fills them with an item's pic_url and title.
 */
package com.mivonia.richtpl.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.R
import com.obvenia.common.entry.film.PlateDetailData
import com.zhouwei.mzbanner.holder.MZViewHolder

class BannerViewHolder : MZViewHolder<PlateDetailData> {
    private var mImageView: SimpleDraweeView? = null
    private var mTextView: TextView? = null


    override fun createView(context: Context): View {
        // 返回页面布局
        val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null)
        mImageView = view.findViewById(R.id.banner_image)
        mTextView = view.findViewById(R.id.banner_content)
        return view
    }

    override fun onBind(context: Context, position: Int, data: PlateDetailData) {
        // 数据绑定
        mImageView!!.setImageURI(data.pic_url)
        mTextView!!.text = data.title
    }
}

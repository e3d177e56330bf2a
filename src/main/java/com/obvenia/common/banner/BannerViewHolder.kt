/*
 * Supplies each page view for the MZBanner library. createView inflates banner_item and stores its
 * image and text views in this holder. onBind then fills those stored views from a BannerData.
 */
package com.obvenia.common.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.R
import com.zhouwei.mzbanner.holder.MZViewHolder

class BannerViewHolder : MZViewHolder<BannerData> {
    private var mImageView: SimpleDraweeView? = null
    private var mTextView: TextView? = null

    override fun createView(context: Context): View {
        // 返回页面布局
        val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
        mImageView = view.findViewById(R.id.banner_image)
        mTextView = view.findViewById(R.id.banner_content)
        return view
    }

    override fun onBind(context: Context, position: Int, data: BannerData) {
        // 数据绑定
        mImageView!!.setImageURI(data.pic_url)
        mTextView!!.text = data.title
    }
}

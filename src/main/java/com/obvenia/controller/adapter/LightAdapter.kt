/*
 * Binds each LightColor to an item_light card and registers the card view for clicks, so the
 * host's child-click listener receives taps. The lightType string decides whether the top or
 * bottom swatch shows the colour, and the checked flag sets the card background and name text
 * colour.
 */
package com.obvenia.controller.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.controller.R
import com.obvenia.controller.entry.LightColor

class LightAdapter(mList: List<LightColor>, private val lightType: String = "0") :
    BaseQuickAdapter<LightColor, BaseViewHolder>(R.layout.item_light, mList) {


    override fun convert(helper: BaseViewHolder, item: LightColor) {
        helper.run {
            setText(R.id.tvILName, item.colorName)
                .addOnClickListener(R.id.cvIL)
            // Any lightType other than "0" falls to the bottom-swatch branch.
            if (lightType == "0") {
                setBackgroundRes(R.id.vILTopColor, item.colorRes)
                    .setGone(R.id.vILTopLight, true)
            } else {
                setBackgroundRes(R.id.vILBottomColor, item.colorRes)
                    .setGone(R.id.vILBottomLight, true)
            }
            // Both branches set the background and the text colour, so a recycled row never keeps
            // another item's checked look.
            if (item.checked) {
                setBackgroundRes(R.id.vILBg, item.colorRes)
                    .setTextColor(R.id.tvILName, mContext.resources.getColor(R.color.white))
            } else {
                setBackgroundRes(R.id.vILBg, R.color.light_grey)
                    .setTextColor(R.id.tvILName, mContext.resources.getColor(R.color.black_2a))
            }
        }
    }
}

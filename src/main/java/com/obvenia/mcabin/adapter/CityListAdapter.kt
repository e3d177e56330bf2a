/*
 * Binds a sectioned city list: header rows show their title, and city rows show the city name, a
 * check mark that follows isChecked and a divider.
 */
package com.obvenia.mcabin.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.utils.MCUtils
import com.obvenia.mcabin.R
import com.obvenia.mcabin.entry.CityListSectionEntry

class CityListAdapter(layoutResId: Int, headResId: Int, data: MutableList<CityListSectionEntry>) :
    BaseSectionQuickAdapter<CityListSectionEntry, BaseViewHolder>(layoutResId, headResId, data) {

    override fun convertHead(helper: BaseViewHolder, item: CityListSectionEntry) {
        if (item.isHeader) {
            helper.setText(R.id.mItemHeaderTv, item.header)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CityListSectionEntry) {
        // A view passed true stays visible, so the divider is hidden only at adapter position 1,
        // and run gives access to MCUtils' delShi extension.
        helper.setGone(R.id.mCityListCheck, item.t.isChecked)
            .setGone(R.id.cityListLine, helper.adapterPosition != 1)
            .setText(R.id.mItemTv, MCUtils.run { item.t.city.delShi() })
    }

}

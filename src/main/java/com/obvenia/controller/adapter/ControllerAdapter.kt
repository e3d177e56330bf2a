/*
 * Binds each ControlEntry to an item_control row. Label, icon and value text are copied straight
 * from the entry, and a second image shows an air-conditioning mode picked from controlType. The
 * setters are chained in one expression, so every bind rewrites all these views and a recycled row
 * keeps nothing from its previous item.
 */
package com.obvenia.controller.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.controller.ControlEntry
import com.obvenia.controller.ControlType
import com.obvenia.controller.R

class ControllerAdapter(
    controlEntry: MutableList<ControlEntry>
) : BaseQuickAdapter<ControlEntry, BaseViewHolder>(R.layout.item_control, controlEntry) {

    override fun convert(helper: BaseViewHolder, item: ControlEntry) {
        helper.setText(R.id.tvControl, item.labelString)
            .setImageResource(R.id.ivControl, item.iconId)
            .setText(R.id.tvCInfo, item.valueString)
            .setGone(R.id.ivCAir, item.controlType != ControlType.NONE)
            .setImageResource(R.id.ivCAir, when (item.controlType) {
                ControlType.AIR_COOL -> {
                    R.drawable.ic_ac_cool_on
                }
                ControlType.AIR_HOT -> {
                    R.drawable.ic_ac_hot_on
                }
                ControlType.AIR_WIND -> {
                    R.drawable.ic_ac_blower_on
                }
                else -> {
                    // A SWITCH or null controlType lands here, and because neither equals NONE,
                    // the mode image is still shown with the cool drawable.
                    R.drawable.ic_ac_cool_on
                }
            })
    }
}

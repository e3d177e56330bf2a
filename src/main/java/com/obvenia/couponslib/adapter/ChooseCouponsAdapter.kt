/*
 * Binds each Coupon into a coupons_main_item row for choosing a coupon. convert builds the
 * spending threshold, the validity period, the amount and the numbered rules text, then pushes
 * them into the holder's views. The row gets the checked background when choose_state is 1. A
 * click on ruleTv opens or closes the rules panel and writes the new state to the coupon's isOpen,
 * so a recycled row shows the panel the same way, while setIcon keeps the arrow in step.
 */
package com.obvenia.couponslib.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.couponslib.R

class ChooseCouponsAdapter(data: List<Coupon>) : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.coupons_main_item, data) {


    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Coupon) {

        // A satisfy_money of exactly 0 means the coupon has no spending threshold; otherwise the
        // text shows the minimum spend, so 50.0 gives 满50.0元可用.
        val couponsSatisfyMoney = if (item.satisfy_money == 0f) "无门槛优惠券" else "满${item.satisfy_money}元可用"
        val time = if (item.coupon_start_time.isEmpty()) {
            item.coupon_end_time
        } else {
            "${item.coupon_start_time}-${item.coupon_end_time}"
        }

        val couponsMoney = if(item.type==1)"${item.preferential_money}元" else item.preferential

        var rules = ""
        if (!item.remarks.isNullOrEmpty()) {
            for ((index, remark) in item.remarks.withIndex()) {
                rules += "${index + 1} 、${remark.remark}"
                // A newline goes only between entries, so remarks a and b give "1 、a\n2 、b" with
                // no trailing break.
                rules += if (index + 1 == item.remarks.size) "" else "\n"
            }
        }
        helper
                .setText(R.id.couponsMoneyTv, couponsMoney)
                .setGone(R.id.help_2, item.type!=1)
                .setGone(R.id.tvCouponRules, item.isOpen)
                .setText(R.id.help_1, if(item.type==1)"¥" else "")
                .setText(R.id.couponsTimeTv, time)
                .setText(R.id.couponsNameTv, item.coupon_name)
                .setText(R.id.couponsSatisfyMoneyTv, couponsSatisfyMoney)
                .setText(R.id.tvCouponRules, rules)
                .setBackgroundRes(R.id.couponsBg, if (item.choose_state == 1) R.drawable.bg_coupon_checked else R.drawable.bg_coupon_no_use)
                .addOnClickListener(R.id.couponsBg)
        val ruleTv: TextView = helper.getView(R.id.ruleTv)
        val tvCouponRules: TextView = helper.getView(R.id.tvCouponRules)
        setIcon(ruleTv, item.isOpen)
        ruleTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The panel's current visibility, not isOpen, decides the new state, so the toggle
                // follows what is on screen.
                val open= tvCouponRules.visibility==View.GONE
                tvCouponRules.visibility = if (open) View.VISIBLE else View.GONE
                item.isOpen = open
                setIcon(ruleTv, open);
            }
        })
    }

    private fun setIcon(ruleTv: TextView, isOpen: Boolean = false) {
        val icon:Int = if (isOpen) {
            R.drawable.ic_next_open
        }else{
            R.drawable.ic_next_close
        }
        val drawable = Utils.getApp().resources.getDrawable(icon)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        ruleTv.setCompoundDrawables(null, null, drawable, null)
    }
}

/*
 * Binds each Coupon into a coupons_main_item row for a list whose status is set by code for the
 * whole adapter: 0 unused, 1 used, 2 expired. convert fills in the same texts as the choosing
 * list, then picks the status flag and background from code. A tap anywhere on couponsBg toggles
 * the rules panel and stores the state in the coupon's isOpen, which the next bind reads back, and
 * setIcon keeps the arrow in step.
 */
package com.obvenia.couponslib.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.couponslib.R

class CouponsMainAdapter(var code: Int, data: List<Coupon>) : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.coupons_main_item, data) {


    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun convert(helper: BaseViewHolder, item: Coupon) {
        val couponsBg: ConstraintLayout = helper.getView(R.id.couponsBg)
        val couponsFlag: ImageView = helper.getView(R.id.couponsFlag)
        val tvCouponRules: TextView = helper.getView(R.id.tvCouponRules)
        val ruleTv: TextView = helper.getView(R.id.ruleTv)

        // Remarks become numbered lines joined by newlines, so two remarks give "1 、a\n2 、b"; null
        // or empty remarks leave the panel text empty.
        var rules = ""
        if (!item.remarks.isNullOrEmpty()) {
            for ((index, remark) in item.remarks.withIndex()) {
                rules += "${index + 1} 、${remark.remark}"
                rules += if (index + 1 == item.remarks.size) "" else "\n"
            }
        }

        val couponsSatisfyMoney = if (item.satisfy_money == 0f) "无门槛优惠券" else "满${item.satisfy_money}元可用"
        val time = if (item.coupon_start_time.isEmpty()) {
            item.coupon_end_time
        } else {
            "${item.coupon_start_time}-${item.coupon_end_time}"
        }

        // Type 1 shows the numeric preferential_money after the ¥ prefix that is set on help_1
        // below; other types show the preferential text and leave help_1 empty.
        val couponsMoney = if(item.type==1)item.preferential_money else item.preferential
        helper.setText(R.id.couponsSatisfyMoneyTv, couponsSatisfyMoney)
                .setText(R.id.couponsNameTv, item.coupon_name)
                .setText(R.id.tvCouponRules, rules)
                .setText(R.id.couponsTimeTv, time)
                .setText(R.id.help_1, if(item.type==1)"¥" else "")
                .setGone(R.id.couponsFlag, true)
                .setGone(R.id.tvCouponRules,item.isOpen)
                .setGone(R.id.help_2,item.type!=1)
                .setText(R.id.couponsMoneyTv, couponsMoney)

        setIcon(ruleTv, item.isOpen)

        // 0: unused, 1: used, 2: expired
        when (code) {
            0 -> {
                couponsFlag.visibility = View.GONE
                couponsBg.background = mContext.resources.getDrawable(R.drawable.bg_coupon_no_use)
            }
            1 -> {
                couponsFlag.setImageDrawable(mContext.resources.getDrawable(R.mipmap.ic_used))
                couponsBg.background = mContext.resources.getDrawable(R.drawable.bg_coupon_used)
            }
            2 -> {
                couponsFlag.setImageDrawable(mContext.resources.getDrawable(R.mipmap.ic_stale))
                couponsBg.background = mContext.resources.getDrawable(R.drawable.bg_coupon_out_time)
            }
            else -> couponsFlag.visibility = View.GONE
        }
        // The listener is replaced on every bind, so it always acts on the current item and the
        // views of a recycled holder.
        couponsBg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val open=tvCouponRules.visibility==View.GONE
                tvCouponRules.visibility = if (open) View.VISIBLE else View.GONE
                item.isOpen = open
                setIcon(ruleTv, open);
            }
        })
    }

    /**
     * isOpen true selects the open arrow. Bounds are set because setCompoundDrawables draws
     * nothing without them.
     */
    private fun setIcon(ruleTv: TextView, isOpen: Boolean = false) {
        val icon:Int = if (isOpen) {
            R.drawable.ic_next_open
        }else{
            R.drawable.ic_next_close
        }
        // A new drawable is loaded on each call, so every bind and every toggle sets a fresh
        // right-hand icon.
        val drawable = Utils.getApp().resources.getDrawable(icon)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        ruleTv.setCompoundDrawables(null, null, drawable, null)
    }
}

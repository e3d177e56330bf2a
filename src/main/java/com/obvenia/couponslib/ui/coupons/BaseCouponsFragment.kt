/*
 * Gives coupon fragments a shared helper that puts a Sina-style pull header, with text tinted
 * terra_cotta, onto a TwinklingRefreshLayout.
 */
package com.obvenia.couponslib.ui.coupons

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.obvenia.common.base.BaseFragment
import com.obvenia.couponslib.R

/**
 * 基础 coupon fragment
 */
abstract class BaseCouponsFragment : BaseFragment()
{

    /**
     * 初始化 rv
     */
    fun initRv(view: TwinklingRefreshLayout)
    {
        //header
        val headerSina = SinaRefreshView(context)
        headerSina.setTextColor(resources.getColor(R.color.terra_cotta))
        view.setHeaderView(headerSina)
    }
}

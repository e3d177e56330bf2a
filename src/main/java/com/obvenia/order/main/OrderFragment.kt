/*
 * Order tab of the main screen, routed through MAIN_TAB_ORDER. It sizes a status-bar spacer, adds
 * the tabbed OrderContentFragment once into R.id.content, and switches to light status-bar mode
 * whenever it becomes visible again.
 */
package com.obvenia.order.main

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.blankj.utilcode.util.BarUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.order.R
import kotlinx.android.synthetic.main.fragment_order.*

@Route(path = MCRouterConstant.MAIN_TAB_ORDER)
class OrderFragment : BaseFragment() {

    override fun initViewGrated(view: View) {

        // The spacer view takes the system status bar height, so the content below starts under
        // the bar.
        val lp = vStatusBar.layoutParams
        lp.height = BarUtils.getStatusBarHeight()
        vStatusBar.layoutParams = lp

        // A content page restored with this fragment is kept. commitAllowingStateLoss does not
        // throw if state was already saved, but this add can then be lost on restore.
        if (childFragmentManager.findFragmentById(R.id.content) == null)
            childFragmentManager.beginTransaction().add(R.id.content, OrderContentFragment())
                    .commitAllowingStateLoss()

    }

    override fun initView(view: ViewGroup): View = view

    override fun getLayoutId() = R.layout.fragment_order

    override fun getLoadingView(view: View): MCLoadStateView? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Other tabs may change the status bar style, so light mode is applied again each time
        // this tab is shown.
        if (!hidden) {
            // The cast assumes the host activity is a BaseActivity; any other host throws here.
            BarUtils.setStatusBarLightMode(activity as BaseActivity, true)
        }
    }
}

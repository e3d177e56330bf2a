/*
 * Fragment that shows the fragment_upgrade layout and supplies no load-state view. The
 * initViewGrated hook calls bindView, and initView returns the given view unchanged.
 */
package com.obvenia.upgrade.main

import android.view.View
import android.view.ViewGroup

import com.obvenia.common.base.BaseFragment
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.upgrade.R

class UpgradeFragment : BaseFragment(){

    override fun initViewGrated(view: View) {
        bindView()
    }
    override fun initView(view: ViewGroup): View {
        return view
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_upgrade
    }
    override fun getLoadingView(view: View): MCLoadStateView? {
        // Returning null means this fragment provides no MCLoadStateView.
        return null
    }


    //检查是否有新版本
    private fun checkUpgradeInfo(){

    }
    private fun bindView(){

    }

}

/*
 * Home screen activity that only supplies its layout, with no extra view setup and no
 * loading-state view.
 */
package com.obvenia.home

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView

class HomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {

    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }
}

/*
 * Displays the activity_main layout with no loading view and no view setup of its own.
 */
package com.obvenia.upgrade

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
    }
}

/*
 * Shows the wallet layout and sets its toolbar title to the coming-soon string, nothing more.
 */
package com.obvenia.home

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.toolbar.DefaultToolbar

class WalletActivity : BaseActivity() {
    override fun getLoadingView(): MCLoadStateView? {
        // This screen uses no load-state view.
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        findViewById<DefaultToolbar>(R.id.tlHot).setTitle(R.string.coming_soon)
    }
}

/*
 * Routes the MCRouterConstant.UPD_APP path to a screen that displays the activity_update layout,
 * with no loading view or view setup.
 */
package com.obvenia.upgrade

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView

@Route(path = MCRouterConstant.UPD_APP)
class UpdateActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update
    }

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
    }
}

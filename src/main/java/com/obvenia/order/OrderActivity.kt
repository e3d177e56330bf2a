/*
 * Shows the activity_order layout with no loading-state view, and initView does no further setup.
 */
package com.obvenia.order

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView

class OrderActivity : BaseActivity()
{

	override fun getLayoutId(): Int
		= R.layout.activity_order
	override fun getLoadingView(): MCLoadStateView?
		= null

	override fun initView()
	{

	}

}

package com.obvenia.order

import com.obvenia.common.base.BaseActivity
import com.obvenia.common.view.loading.MCLoadStateView

class OrderActivity : BaseActivity()
{

	override val layoutId: Int
		get() = R.layout.activity_order
	/**
	 * Returns null, so this screen has no load state view.
	 */
	override val loadingView: MCLoadStateView?
		get() = null

	override fun initView()
	{

	}

}

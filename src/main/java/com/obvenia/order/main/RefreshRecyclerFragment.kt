/*
 * Connects SmartRefreshLayout's pull-to-refresh and load-more to an abstract loadMoreData and
 * tracks currPage: a refresh resets it to 1, and a load-more increments it before the call. It
 * also supplies the parent_recyclerview layout and a loading/error view whose reload button
 * retries the current page.
 */
package com.obvenia.order.main

import android.view.View
import android.view.ViewGroup
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.order.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.parent_recyclerview.*

abstract class RefreshRecyclerFragment : BaseFragment(), MCLoadStateView.OnReloadClickListener {

    // Assigned in getLoadingView; loadDataError and onReloadClick need it set.
    lateinit var loading: MCLoadStateView

    protected var currPage = 1

    override fun getLoadingView(view: View): MCLoadStateView {
        loading = view.findViewById(R.id.loading)
        loading.setReloadClickListener(this)
        return loading
    }

    override fun initViewGrated(view: View) {
        setRefreshEvent()
    }

    private fun setRefreshEvent() {
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currPage = 1
                loadMoreData(currPage)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented first, so the subclass receives the page to fetch: after page 2 has
                // loaded, load-more requests page 3.
                currPage++
                loadMoreData(currPage, true)
            }
        })
    }

    abstract fun loadMoreData(page: Int, isLoadMore: Boolean = false)

    override fun initView(view: ViewGroup): View {
        return view
    }



    override fun getLayoutId(): Int {
        return R.layout.parent_recyclerview
    }

    // Shows the view, passes state and msg to error, then replaces the text with the error_order
    // string.
    fun loadDataError(state: Int, msg: String) {
        loading.visibility = View.VISIBLE
        loading.endAnimation()
        loading.error(state, msg)
        loading.text(resources.getString(R.string.error_order))
    }

    override fun onReloadClick() {
        loading.visibility = View.GONE
        // Retries the current page with isLoadMore left false.
        loadMoreData(currPage)
    }

}

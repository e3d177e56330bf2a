/*
 * Shows a paged list of system notices with pull-to-refresh and load-more. loadMoreData asks
 * ProfileViewModel for one page. Its systemNoticeModel observer either replaces mList (refresh) or
 * appends to it (load more), and keeps the newest SystemNoticeData in notices for its total_page.
 * setEvent's listener moves currPage and the isLoadMore and isLoading flags. mList is the same
 * list handed to SystemNoticeAdapter, so notifyDataSetChanged shows changes made to it in place.
 */
package com.obvenia.mine.notice

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.message.SystemNoticeData
import com.obvenia.common.entry.profile.message.SystemNoticeItem
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.adapter.SystemNoticeAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_system_notice.*

@Route(path = MCRouterConstant.MINE_SYSTEM)
class SystemNoticeActivity : BaseActivity(), MCLoadStateView.OnReloadClickListener {

    private lateinit var mAdapter: SystemNoticeAdapter
    // Shared by reference with mAdapter. It is only cleared and appended to, never reassigned.
    private var mList: java.util.ArrayList<SystemNoticeItem> = ArrayList()
    private val profileViewModel: ProfileViewModel = ProfileViewModel()//系统通知
    private lateinit var notices: SystemNoticeData
    // Stays true after the first load-more until onRefresh resets it. It decides which finish call
    // runs and whether mList is cleared first.
    private var isLoadMore: Boolean = false      //是否加载过更多
    private var currPage: Int = 1
    // True until the end footer is added, so reaching the last page again adds footView only once
    // per refresh cycle.
    private var isLoading: Boolean = true

    override fun onReloadClick() {
        mLoading.hideError()
        mLoading.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.activity_system_notice

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        toolbar.setTitle(R.string.e_ic_share_w)
        loadMoreData(currPage)
        setEvent()
        initRecyclerView()
    }

    private fun setEvent() {
        // Inflated once, so onRefresh removes the same view instance that onLoadMore added.
        val footView = View.inflate(this, R.layout.common_load_finish, null)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Pages start at 1; currPage advances only while it is below total_page from the
                // latest response. Before any response there is no page count: nothing is loaded.
                if (!this@SystemNoticeActivity::notices.isInitialized) {
                    refreshLayout.finishLoadMore()
                    return
                }
                if (currPage < notices.total_page) {
                    currPage += 1
                    isLoadMore = true
                    //加载更多
                    loadMoreData(currPage)
                } else {
                    // Example with total_page 3: load-more moves currPage 1→2→3. The next call
                    // finds 3 < 3 false, turns load-more off and adds the footer.
                    refreshLayout.setEnableLoadMore(false)
                    refreshLayout.finishLoadMore()
                    if (isLoading) {
                        mAdapter.addFooterView(footView)
                        isLoading = false
                    }
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                currPage = 1
                isLoadMore = false
                isLoading = true
                mAdapter.removeFooterView(footView)
                loadMoreData(currPage)
                // Load-more is turned back on because reaching the last page switched it off.
                refreshLayout.setEnableLoadMore(true)
            }
        })
    }

    private fun initRecyclerView() {
        mAdapter = SystemNoticeAdapter(mList)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData(currPage: Int) {
        profileViewModel.getSystemNotice(currPage)
        // The observer reads isLoadMore when data arrives, not the page argument, to choose
        // between finishing a refresh or a load-more.
        profileViewModel.systemNoticeModel.observe(this@SystemNoticeActivity, Observer {
            it ?: return@Observer
            if (isLoadMore) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishRefresh()
            }

            if (!isLoadMore) {
                mList.clear()
            }
            // Assigned even when items is empty, so total_page always comes from the newest
            // response.
            notices = it.data
            val addList = it.data.items
            // An empty items list shows the error state. When appending, rows already in mList
            // stay; after a refresh the emptied list reaches the adapter too.
            if (it.data.items.isEmpty()) {
                mLoading.visibility = View.VISIBLE
                mLoading.error(MCLoadStateView.STATE_DATA_NULL)
            } else {
                mList.addAll(addList)
            }
            mAdapter.notifyDataSetChanged()
        })
    }
}

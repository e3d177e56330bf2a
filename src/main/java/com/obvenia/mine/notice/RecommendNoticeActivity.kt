/*
 * Shows a paged list of recommendation notices with pull-to-refresh and load-more, and opens a
 * notice's target when it is tapped. loadMoreData requests a page, and its observer either
 * replaces mList on refresh or first load, or appends to it on load-more, depending on isLoadMore,
 * then redraws the adapter. The refresh listener and that observer share currPage, isLoadMore,
 * isLoading and notices: refresh resets them to page 1, and load-more advances the page until
 * notices.total_page is reached. Tapping a row marks it read through ProfileViewModel if needed,
 * then routes by content_url_type.
 */
package com.obvenia.mine.notice

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.message.RecommendNoticeData
import com.obvenia.common.entry.profile.message.RecommendNoticeItem
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.adapter.RecommendNoticeAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_comment_notice.*

@Route(path = MCRouterConstant.MINE_RECOMMEND)
class RecommendNoticeActivity : BaseActivity(), MCLoadStateView.OnReloadClickListener {
    // True while the current request is a load-more, which tells the observer to append rows and
    // to stop the load-more spinner instead of the refresh one.
    private var isLoadMore: Boolean = false
    private lateinit var mAdapter: RecommendNoticeAdapter
    // Only hides the error and shows the load-state view; no request is sent here.
    override fun onReloadClick() {
        mLoading.hideError()
        mLoading.visibility = View.VISIBLE
    }

    // The page last requested, starting at 1, compared with notices.total_page to decide whether
    // more pages exist.
    private var currPage: Int = 1
    private var mList = ArrayList<RecommendNoticeItem>() // 数据列表
    private val profileViewModel = ProfileViewModel()
    // Holds the most recent page response, including its total_page.
    private lateinit var notices: RecommendNoticeData
    // Guards the end-of-list footer: true until the footer is added, and set back to true on
    // refresh, when the footer is removed.
    private var isLoading = true

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_notice
    }

    override fun initView() {
        toolbar.setTitle(R.string.n_comment_title)
        // isLoadMore is still false here, so the first response fills mList the same way a refresh
        // does.
        loadMoreData(currPage)
        setEvent()
        initRecyclerView()
    }

    private fun setEvent() {
        // A single footer view is inflated and reused, so refresh removes the same instance that
        // load-more added.
        var footView = View.inflate(this, R.layout.common_load_finish, null)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            /**
             * 加载更多
             */
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When the last page is reached, load-more is switched off. isLoading makes sure
                // the footer is added only once. Before any response there is no page count.
                if (!this@RecommendNoticeActivity::notices.isInitialized) {
                    refreshLayout.finishLoadMore()
                    return
                }
                // Example: with total_page 3, load-more requests pages 2 and 3; the next pull
                // finds currPage 3 >= 3 and shows the footer instead of requesting.
                if (currPage >= notices.total_page) {
                    refreshLayout.setEnableLoadMore(false)
                    refreshLayout.finishLoadMore()

                    if (isLoading) {
                        mAdapter.addFooterView(footView)
                        isLoading = false
                    }
                } else {
                    currPage += 1
                    isLoadMore = true
                    loadMoreData(currPage)
                }
            }

            /**
             * 刷新
             */
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // State is reset before the request so the observer sees isLoadMore false and
                // clears mList; load-more is re-enabled after being switched off at the last page.
                currPage = 1
                isLoadMore = false
                isLoading = true
                mAdapter.removeFooterView(footView)
                loadMoreData(currPage)
                refreshLayout.setEnableLoadMore(true)
            }
        })
    }

    private fun initRecyclerView() {
        mAdapter = RecommendNoticeAdapter(mList)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            setNoticeAlreadyRead(position)
        }
    }

    private fun setNoticeAlreadyRead(position: Int) {
        val uri = mList[position].content_url
        // Rows with is_read "1" navigate at once; other rows are first marked read and navigate
        // only after baseModel delivers a non-null value.
        if (mList[position].is_read == "1") {
            intentTo(mList[position].content_url_type, uri)
        } else {
            val id = mList[position].id
            profileViewModel.setNoticeAlreadyRead(id)
            profileViewModel.baseModel.observe(this) {
                if (it != null) {
                    // The local row is updated to match, so it redraws as read without a reload.
                    mList[position].is_read = "1"
                    mAdapter.notifyItemChanged(position)
                    intentTo(mList[position].content_url_type, uri)
                }
            }
        }
    }

    private fun intentTo(noticeType: Int, uri: String) {
        // For type 5 the uri is read as a number: 1 or 2 posts TO_FRAGMENT with 0 or 1 and closes
        // this screen and NoticeActivity, 3 opens the search route, and other numbers do nothing.
        // Any other type passes the uri to the router as a path.
        when (noticeType) {
            5 -> {
                when (uri.toInt()) {
                    1, 2 -> {
                        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, uri.toInt() - 1))
                        ActivityUtils.finishActivity(NoticeActivity::class.java)
                        finish()
                    }

                    3 -> {
                        MCRouterUtils.navigationActivity("/searchlib/main")
                    }
                }
            }
            else -> {
                // Exceptions from navigation are caught, so the screen stays open.
                try {
                    MCRouterUtils.navigationActivity(uri)
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun loadMoreData(currPage: Int) {
        profileViewModel.getRecommendNotice(currPage)
        profileViewModel.recommendNoticeModel.observe(this) {
            if (it == null) {
                return@observe
            }
            // The spinner that matches the request kind is stopped before the list changes.
            if (isLoadMore) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishRefresh()
            }
            if (!isLoadMore) {
                // Refresh and first load replace the list; load-more keeps the earlier pages.
                mList.clear()
            }
            // Stored so that onLoadMore can compare currPage with total_page.
            notices = it.data
            val items = notices.items
            // An empty page shows the error state. On load-more the rows already loaded are kept.
            if (it.data.items.isEmpty()) {
                mLoading.visibility = View.VISIBLE
                mLoading.error(MCLoadStateView.STATE_DATA_NULL)
            } else {
                mList.addAll(items)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

}

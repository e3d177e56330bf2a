/*
 * Shows a paged, pull-to-refresh list of notices loaded through ProfileViewModel. loadMoreData
 * requests one page and observes msgModel. Each non-null response either replaces mList (first
 * load or refresh) or is appended to it (load more), depending on isLoadMore. The
 * refresh/load-more listener and the observer share currPage, isLoadMore, isLoading and the last
 * response in message, whose pageSize stops paging. Deleting a notice goes through the same
 * msgModel and removes the row locally once a non-null response arrives.
 */
package com.obvenia.mine.notice

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.MessageData
import com.obvenia.common.entry.profile.MessageEntry
import com.obvenia.common.entry.profile.Notice
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.adapter.MessageAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_message.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class NoticeActivity : BaseActivity(), MCLoadStateView.OnReloadClickListener {

    /**
     * 1-based number of the last page requested.
     */
    private var currPage: Int = 1
    /**
     * Last non-null response data; it stays unset until the first response arrives, which is why
     * onLoadMore checks isInitialized.
     */
    private lateinit var message: MessageData
    private lateinit var mAdapter: MessageAdapter
    /**
     * The same list instance is handed to MessageAdapter, so it is changed in place and then the
     * adapter is notified.
     */
    private var mList = ArrayList<Notice>()
    private val profileViewModel = ProfileViewModel()
    /**
     * True while the pending response is a next page: it is appended and ends the load-more
     * animation. False means it replaces the list and ends the refresh animation.
     */
    private var isLoadMore = false
    /**
     * True until the "load finished" footer has been added once; onRefresh sets it back so the
     * footer can be added again after removal.
     */
    private var isLoading = true

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun getLoadingView(): MCLoadStateView? = null

    /**
     * Only resets the load-state view; no request is made here.
     */
    override fun onReloadClick() {
        mMessageLoading.hideError()
        mMessageLoading?.visibility = View.VISIBLE
    }

    override fun initView() {
        toolbar.setTitle(R.string.m_message)
        toolbar.setEndText(getString(R.string.m_all_read))
        // The clicked view is asserted non-null before being passed on.
        toolbar.endView?.onClick { ConfirmAllRead(this@NoticeActivity)(this, it!!) }
        loadMoreData(currPage)
        setEvent()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mAdapter =
            MessageAdapter(mList)
        recyclerView.layoutManager =
            LinearLayoutManager(this@NoticeActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter
        val divider =
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(this@NoticeActivity, R.color.white_three),
                SizeUtils.dp2px(1f),
                SizeUtils.dp2px(0f),
                SizeUtils.dp2px(0f),
                true
            )
        recyclerView.addItemDecoration(divider)

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // The notice id goes to the server request, and the position is used for local
                // removal after the response.
                R.id.tvDelete -> delete(mList[position].id, position)
                R.id.ll_go -> {
                    // Only notice types 5 and 6 open the order assessment page
                    if (mList[position].type == 5 || mList[position].type == 6) {
                        // The order id is passed under the "order_id" key to the "/order/assess"
                        // route.
                        val param = hashMapOf<String, Any>(Pair("order_id", mList[position].order_id))
                        MCRouterUtils.navigationActivity("/order/assess", param)
                    }

                }
            }
        }
    }

    private fun setEvent() {
        // One footer instance is inflated and shared by both callbacks, so onRefresh removes the
        // same view that onLoadMore added.
        val loadFinishView = View.inflate(this, R.layout.common_load_finish, null)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Once the current page reaches pageSize, no request is made. Paging is switched
                // off and the pending load-more animation is still finished. Before any response
                // there is no pageSize.
                if (!this@NoticeActivity::message.isInitialized) {
                    refreshLayout.finishLoadMore()
                    return
                }
                // pageSize is used as the last page number. With pageSize 3, currPage 2 requests
                // page 3, while currPage 3 turns paging off and shows the footer once.
                if (currPage >= message.pageSize) {
                    refreshLayout.setEnableLoadMore(false)
                    refreshLayout.finishLoadMore()
                    if (isLoading) {
                        mAdapter.addFooterView(loadFinishView)
                        isLoading = false
                    }
                } else {
                    currPage += 1
                    isLoadMore = true
                    loadMoreData(currPage)
                }
            }

            // A refresh resets paging state, removes the footer and enables load-more again, so
            // paging can restart from page 1.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currPage = 1
                isLoadMore = false
                isLoading = true
                mAdapter.removeFooterView(loadFinishView)
                loadMoreData(currPage)
                refreshLayout.setEnableLoadMore(true)
            }
        })
    }

    // readAll (the toolbar's confirmed "all read") marks every notice read first; the list reloads from page 1.
    fun loadData(readAll: Boolean) {
        // The mark-all-read call is made before the reload request, and the reload does not wait
        // for it to finish.
        if (readAll) profileViewModel.updateAllNoticeAlreadyRead()
        currPage = 1
        isLoadMore = false
        loadMoreData(currPage)
    }

    /**
     * The parameter shadows the currPage field and is only passed to the request.
     */
    private fun loadMoreData(currPage: Int) {
        profileViewModel.loadMsgList(currPage)
        // A new observer is registered on msgModel on each call. It runs for every msgModel
        // emission, including those caused by delete.
        profileViewModel.msgModel.observe(this@NoticeActivity,
            Observer<MessageEntry> {
                // Sent for every emission, null ones included, because it comes before the null
                // check.
                EventBusHelper.sendEvent(MCEvent(EventCode.HAS_READ, "HAS_READ"))
                if(it == null){
                    return@Observer
                }
                message = it.data
                if (isLoadMore) {
                    refreshLayout.finishLoadMore()
                } else {
                    refreshLayout.finishRefresh()
                }

                // A refresh or first load drops the old rows, so an empty first page leaves the
                // list empty.
                if (!isLoadMore) {
                    mList.clear()
                }

                val messageList = message.notices
                // An empty page shows the empty state and does not update
                // SpHelper.messageLoadTime; a non-empty page stores the response timestamp.
                if(message.notices.isEmpty()){
                    mMessageLoading?.visibility= View.VISIBLE
                    mMessageLoading?.error(MCLoadStateView.STATE_DATA_NULL)
                }else{
                    SpHelper.messageLoadTime = it.timestamp
                    mList.addAll(messageList)
                }
                mAdapter.notifyDataSetChanged()

            })
    }

    /**
     * Registers an observer on msgModel and removes the row at position only after a non-null
     * response.
     */
    private fun delete(id: Int, position: Int) {
        profileViewModel.deleteMsg(id)
        profileViewModel.msgModel.observe(this@NoticeActivity,
            Observer<MessageEntry> {
                if(it == null){
                    return@Observer
                }
                // If the list is already empty, nothing is removed; the list is hidden and the
                // empty state is shown instead.
                if (mList.size <= 0) {
                    recyclerView.visibility = View.GONE
                    loadStateView.visibility = View.VISIBLE
                    loadStateView.error(MCLoadStateView.STATE_DATA_NULL)
                } else {
                    mList.remove(mList[position])
                    mAdapter.notifyItemRemoved(position)
                    mAdapter.notifyDataSetChanged()
                }
            })
    }
}

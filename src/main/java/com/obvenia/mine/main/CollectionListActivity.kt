/*
 * Shows favourited films as a paged list with pull-to-refresh and load-more. A tap opens the
 * film's detail screen, and a long press, after confirmation, removes the favourite. Every page
 * request goes through loadMoreData, which asks ProfileViewModel for a page and observes its
 * collectionModel. The page, isLoadMore and isLoading fields carry the paging state between the
 * refresh listener and that observer. Click handlers index mutableList by adapter position, so it
 * must stay in step with the rows shown.
 */
package com.obvenia.mine.main

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.film.Film
import com.obvenia.common.entry.film.Source
import com.obvenia.common.entry.profile.CollectionModel
import com.obvenia.common.entry.profile.FavResponse
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.adapter.CollectionAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.parent_recyclerview_refresh_white.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionListActivity : BaseActivity(), MCLoadStateView.OnReloadClickListener {

    /**
     * Clears the error state and retries the current page number.
     */
    override fun onReloadClick() {
        mCollectionLoading.hideError()
        mCollectionLoading?.visibility = View.VISIBLE
        loadMoreData(page)
    }

    /**
     * Registers this activity as the retry listener before handing the view to the base class, so
     * the error view's reload button reaches onReloadClick.
     */
    override fun getLoadingView(): MCLoadStateView {
        mCollectionLoading.setReloadClickListener(this)
        return mCollectionLoading
    }

    /**
     * Set by the first successful response and replaced by each later one; onLoadMore reads
     * total_pages from it.
     */
    private lateinit var favResponse: FavResponse
    /**
     * One-based number of the last page requested.
     */
    private var page: Int = 1
    /**
     * True while the pending request appends a page; false means a refresh that replaces the list.
     */
    private var isLoadMore: Boolean = false
    private var mutableList: MutableList<Film> = mutableListOf()
    private var mAdapter: CollectionAdapter = CollectionAdapter(mutableList)
    var activity: CollectionListActivity = this
    private val profileViewModel: ProfileViewModel = ProfileViewModel()
    /**
     * Keeps the end-of-list footer from being added more than once per refresh cycle; onRefresh
     * sets it back to true.
     */
    private var isLoading: Boolean = true


    override fun getLayoutId(): Int {
        return R.layout.parent_recyclerview_refresh_white
    }

    override fun initView() {
        appbar.setTitle(R.string.mine_collection)
        loadMoreData(page)
        setEvent()
        setRecyclerView()
    }

    private fun setEvent() {
        val footView = View.inflate(this, R.layout.common_load_finish, null)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // nothing loaded yet, so the page count is unknown
                if (!this@CollectionListActivity::favResponse.isInitialized) return
                // With total_pages 3: on page 2 the else branch requests page 3; on page 3
                // load-more is switched off and the footer is added.
                if (page >= favResponse.data.total_pages) {
                    refreshLayout.setEnableLoadMore(false)
                    refreshLayout.finishLoadMore()
                    if (isLoading) {
                        mAdapter.addFooterView(footView)
                        isLoading = false
                    }
                } else {
                    page++
                    isLoadMore = true
                    loadMoreData(page)
                }
            }

            // Restarts from page 1 in replace mode and removes the footer so the next end of list
            // can add it again.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                isLoadMore = false
                isLoading = true
                mAdapter.removeFooterView(footView)
                loadMoreData(page)
                refreshLayout.setEnableLoadMore(true)
            }

        })
    }

    /**
     * EventBus subscriber run on the main thread; only EventCode.FINISH closes the screen, and
     * other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish(event: MCEvent<*>) {
        when (event.code) {
            EventCode.FINISH -> {
                finish()
            }
        }
    }

    /**
     * The observer chooses append or replace by the isLoadMore field when the response arrives,
     * not by currPage.
     */
    private fun loadMoreData(currPage: Int) {
        profileViewModel.getCollection(currPage)
        profileViewModel.collectionModel.observe(this, object : Observer<CollectionModel> {
            override fun onChanged(model: CollectionModel) {
                // A null favResponse means the request failed: the message is toasted, the error
                // view shows the model's state, and whichever spinner is running is stopped.
                if (null == model.favResponse) {
                    ToastUtils.showShort(model.msg)
                    mCollectionLoading?.visibility = View.VISIBLE
                    mCollectionLoading.error(model.state, model.msg)
                    if (isLoadMore) {
                        refreshLayout.finishLoadMore()
                    }else{
                        refreshLayout.finishRefresh()
                    }
                    return
                }
                if (isLoadMore) {
                    refreshLayout.finishLoadMore()
                } else {
                    refreshLayout.finishRefresh()
                }
                favResponse = model.favResponse!!
                mCollectionLoading?.visibility = View.GONE
                // A refresh drops the old rows before the new page is appended.
                if (!isLoadMore) {
                    mutableList.clear()
                }
                // An empty first page shows the empty-data state; an empty later page appends
                // nothing.
                if (favResponse.data.films.isEmpty() && page == 1) {
                    mCollectionLoading?.visibility = View.VISIBLE
                    mCollectionLoading?.error(MCLoadStateView.STATE_DATA_NULL)
                }
                mutableList.addAll(favResponse.data.films)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun setRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        val itemDecoration = DividerItemDecoration(
            LinearLayoutManager.VERTICAL,
            ContextCompat.getColor(this, R.color.divider_listview),
            resources.getDimensionPixelSize(R.dimen.size_1dp),
            resources.getDimensionPixelSize(R.dimen.size_20dp),
            resources.getDimensionPixelSize(R.dimen.size_20dp)
            , true
        )
        recyclerView.addItemDecoration(itemDecoration)
        // Reads the film id from mutableList at the clicked position and opens the detail route
        // with it, plus the fields of a Source built with a fixed label.
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val source = Source("收藏", "")
                val map = source.toHashMap()
                map["film_id"] = mutableList[i].id
                MCRouterUtils.navigationActivity("/movie/detail", map)
            }

        })

        // Returning true consumes the long press; the confirm button passes the row position on to
        // cancelFav.
        mAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int): Boolean {
                val dialog = AlertDialog.Builder(activity)
                    .setMessage("确定取消收藏该影片吗")
                    .setPositiveButton("确定") { dialog, which ->
                        cancelFav(i)
                        dialog.dismiss()
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                return true
            }

        })
    }

    /**
     * Sends setFilmFav for the film at position. On a non-null response it removes that same index
     * from mutableList and animates the removal. When the adapter has no rows left, the empty-data
     * state is shown.
     */
    fun cancelFav(position: Int) {
        profileViewModel.setFilmFav(mutableList[position].id)
        profileViewModel.baseModel.observe(this, Observer {
            if (null == it) return@Observer
            if (mutableList.size > 0) {
                mutableList.removeAt(position)
                mAdapter.notifyItemRemoved(position)
            }
            if (mAdapter.data.size == 0) {
                mCollectionLoading?.visibility = View.VISIBLE
                mCollectionLoading?.error(MCLoadStateView.STATE_DATA_NULL)
            }
        })
    }
}

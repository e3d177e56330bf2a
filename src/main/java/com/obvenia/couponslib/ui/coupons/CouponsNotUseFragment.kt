/*
 * Shows a paged coupon list in a RecyclerView with pull-to-refresh and pull-to-load-more.
 * initViewGrated sets up the list and the view model, then setData asks CouponsViewModel for page
 * currPage with the value 2 and observes its dataCVM LiveData. Each CouponsEntry that arrives
 * either replaces the list or, after a load-more pull, is appended to it. Refresh goes back to
 * page 1, and load-more moves forward until the last entry's page count, then shows a finish
 * footer. The load state view covers the list until a non-empty result arrives.
 */
package com.obvenia.couponslib.ui.coupons

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.common.entry.profile.CouponsEntry
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.WrapContentLinearLayoutManager
import com.obvenia.couponslib.R
import com.obvenia.couponslib.adapter.CouponsMainAdapter
import com.obvenia.couponslib.model.CouponsViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * desc:   优惠券 未使用
 */

class CouponsNotUseFragment : BaseFragment() {
    private lateinit var viewModel: CouponsViewModel
    /**
     * Backing list handed to couponsAdapter. It is cleared and refilled in place, so the adapter
     * always reads this same instance.
     */
    private val dataNotUseData: MutableList<Coupon> = ArrayList()
    private val couponsAdapter = CouponsMainAdapter(0, dataNotUseData)
    /**
     * True while the finish footer may still be added. The load-more listener clears it after
     * adding the footer, and a load-more result sets it back.
     */
    private var isLoading = true
    private var currPage = 1
    /**
     * Tells subscribeUi whether the next result is appended (true) or replaces the list (false).
     * Only the load-more listener sets it, and the result handler resets it.
     */
    private var isLoadMore = false
    private lateinit var footView: View
    /**
     * Last response received. Its data.pageSize caps load-more; it stays unset until the first
     * result.
     */
    private lateinit var couponsEntry: CouponsEntry

    companion object {
        fun newInstance(): CouponsNotUseFragment {
            return CouponsNotUseFragment()
        }
    }


    /**
     * The load state view is shown and animated before the first request, so it is visible while
     * page 1 loads.
     */
    override fun initViewGrated(view: View) {
        this.view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).visibility = View.VISIBLE
        this.view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).startAnimation()
        footView = View.inflate(context, R.layout.common_load_finish, null)
        this.view!!.findViewById<RecyclerView>(R.id.couponsRv).layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.couponsRv).adapter = couponsAdapter
        currPage = 1
        isLoadMore = false
        // Scoped to this fragment, so repeated lookups return the same view model; setData needs
        // it assigned first.
        viewModel = ViewModelProviders.of(this@CouponsNotUseFragment).get(CouponsViewModel::class.java)
        // Page 1 is requested before the pull listeners are bound.
        setData()
        bindEvent()
    }

    private fun bindEvent() {

        view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).setOnRefreshListener {
            currPage = 1
            // Emptying the list here clears it before the page-1 result arrives; subscribeUi would
            // also clear it, since isLoadMore is now false.
            dataNotUseData.clear()
            isLoadMore = false
            setData()
            // Turns load more back on after the listener below has switched it off at the last
            // page.
            view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).setEnableLoadMore(true)

        }
        view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).setOnLoadMoreListener {
            // Before the first response there is no page count yet, so the pull just ends.
            if (!::couponsEntry.isInitialized) {
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).finishLoadMore()
                return@setOnLoadMoreListener
            }
            // Paging stops once currPage reaches data.pageSize from the last response, e.g.
            // pageSize 3 allows pages 1, 2 and 3.
            if (currPage >= couponsEntry.data.pageSize) {
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).finishLoadMore()
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).setEnableLoadMore(false)
                //在全部数据加载结束之后可以调用如下方法
                if (isLoading) {
                    // The footer count check stops the footer being added twice.
                    if (couponsAdapter.footerLayoutCount == 0) {
                        couponsAdapter.addFooterView(footView)
                    }
                    isLoading = false
                }
                return@setOnLoadMoreListener
            }
            LogUtils.e("coupon not use == s is null")
            // Example: with page 1 shown and pageSize 3, this requests page 2, and subscribeUi
            // appends its coupons.
            currPage++
            isLoadMore = true
            setData()
        }
    }


    override fun getLoadingView(view: View): MCLoadStateView? {
        return null
    }


    override fun initView(view: ViewGroup): View =
            view

    override fun getLayoutId(): Int =
            R.layout.coupons_fragment


    private fun subscribeUi(flag: Int, tabListData: LiveData<CouponsEntry>) {
        // The observer is tied to this fragment's lifecycle. Each emission stores the entry,
        // merges its coupons and settles the refresh, load-more and load state views.
        tabListData.observe(this@CouponsNotUseFragment, Observer { couponsEntry ->
            this@CouponsNotUseFragment.couponsEntry = couponsEntry
            if (!isLoadMore) {
                dataNotUseData.clear()
            }
            dataNotUseData.addAll(couponsEntry.data.coupons)
            couponsAdapter.notifyDataSetChanged()
            view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).finishRefresh()
            // An empty list after merging, e.g. page 1 with no coupons, shows the error state.
            // Otherwise the load state view is hidden.
            if (dataNotUseData.isEmpty()) {
                view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).endAnimation()
                view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).error(3, "优惠券")

            } else {
                view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).visibility = View.GONE
                view!!.findViewById<MCLoadStateView>(R.id.couponsMSV).endAnimation()

            }

            if (isLoadMore) {
                isLoadMore = false
                isLoading = true
                // A non-null parent means the footer is currently attached to the list.
                if (footView.parent != null) {
                    couponsAdapter.removeFooterView(footView)
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsTRL).finishLoadMore()

            }
        })


    }


    private fun setData() {
        // Passes the host cast to BaseActivity, the value 2 and the page to load; the cast throws
        // if the host is another activity type.
        viewModel.setContext(context as BaseActivity, 2, currPage)
        subscribeUi(1, viewModel.dataCVM)
    }
}

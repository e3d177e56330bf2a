/*
 * Shows a paged list of coupons in a RecyclerView, with pull-to-refresh and pull-to-load-more.
 * setData requests page currPage from CouponsViewModel with the value 3 and observes dataCVM. The
 * observer replaces the list, or appends to it when isLoadMore was set by a load-more pull.
 * Refresh restarts at page 1, and load-more advances until the last entry's page count, then adds
 * a finish footer once. The load state view covers the list until a non-empty result arrives.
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

class CouponsOverdueFragment : BaseFragment() {
    private var currPage = 1
    /**
     * Last response received. Its data.pageSize limits load-more; it is unset until the first
     * result.
     */
    private lateinit var couponsEntry: CouponsEntry
    private lateinit var viewModel: CouponsViewModel
    /**
     * Backing list owned by couponsAdapter and mutated in place. notifyDataSetChanged is needed
     * after each change.
     */
    private val dataOverdueData: MutableList<Coupon> = ArrayList()
    /**
     * True only between a load-more pull and the handling of its result, so that result is
     * appended rather than replacing the list.
     */
    private var isLoadMore = false
    private val couponsAdapter = CouponsMainAdapter(2, dataOverdueData)
    /**
     * Allows the footer to be added once per exhaustion. It is cleared after adding and set again
     * when a load-more result arrives.
     */
    private var isLoading = true
    private lateinit var footerView: View

    companion object {
        fun newInstance(): CouponsOverdueFragment {
            return CouponsOverdueFragment()
        }
    }

    override fun initViewGrated(view: View) {
        // Shown and animated before page 1 is requested, so it covers the empty list while
        // loading.
        this.view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).visibility = View.VISIBLE
        this.view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).startAnimation()

        currPage = 1
        isLoadMore = false
        footerView = View.inflate(context, R.layout.common_load_finish, null)
        this.view!!.findViewById<RecyclerView>(R.id.couponsOverdueRv).layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.couponsOverdueRv).adapter = couponsAdapter
        // Must be assigned before setData, which reads it on the next line.
        viewModel = ViewModelProviders.of(this@CouponsOverdueFragment).get(CouponsViewModel::class.java)
        setData()
        bindEvent()
    }


    override fun getLoadingView(view: View): MCLoadStateView? {
        return null
    }

    private fun bindEvent() {
        view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).setOnRefreshListener {
            currPage = 1
            // Clears the list at once so stale coupons disappear while page 1 reloads.
            dataOverdueData.clear()
            isLoadMore = false
            setData()
            // Load more is never disabled in this fragment, so this call only keeps it on.
            view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).setEnableLoadMore(true)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).setOnLoadMoreListener {
            // Before the first response there is no page count yet, so the pull just ends.
            if (!::couponsEntry.isInitialized) {
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).finishLoadMore()
                return@setOnLoadMoreListener
            }
            // Paging stops once currPage reaches data.pageSize of the last response. Load more
            // stays enabled here, so each later pull just finishes and returns.
            if (currPage >= couponsEntry.data.pageSize) {
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).finishLoadMore()
                //在全部数据加载结束之后可以调用如下方法
                if (isLoading) {
                    // Guarding on the footer count keeps a second copy out of the list.
                    if (couponsAdapter.footerLayoutCount == 0) {
                        couponsAdapter.addFooterView(footerView)
                    }
                    isLoading = false
                }
                return@setOnLoadMoreListener
            }

            LogUtils.e("coupon not use == s is null")
            // Example: pageSize 2 and page 1 shown means this requests page 2. The next pull then
            // hits the check above.
            currPage++
            isLoadMore = true
            setData()
        }
    }


    override fun initView(view: ViewGroup): View =
            view


    override fun getLayoutId(): Int =
            R.layout.coupons_overdue_fragment


    private fun setData() {
        // Passes the host cast to BaseActivity, the value 3 and the page. A host of another type
        // makes the cast throw.
        viewModel.setContext(context as BaseActivity, 3, currPage)
        subscribeUi(viewModel.dataCVM)
    }


    private fun subscribeUi(dataCVM: LiveData<CouponsEntry>) {
        // The observer follows this fragment's lifecycle. Each emission stores the entry, then
        // updates the list and the pull and load state views.
        dataCVM.observe(this@CouponsOverdueFragment, Observer { couponsEntry ->
            this@CouponsOverdueFragment.couponsEntry = couponsEntry
            if (!isLoadMore) {
                dataOverdueData.clear()
            }
            dataOverdueData.addAll(couponsEntry.data.coupons)
            couponsAdapter.notifyDataSetChanged()
            view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).finishRefresh()
            // An empty merged list, e.g. no coupons on page 1, shows the error text. Otherwise the
            // load state view is hidden.
            if (dataOverdueData.isEmpty()) {
                view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).error(3, "已过期优惠券")
                view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).endAnimation()

            } else {
                view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).visibility = View.GONE
                view!!.findViewById<MCLoadStateView>(R.id.couponsOverdueMSV).endAnimation()

            }

            if (isLoadMore) {
                isLoadMore = false
                isLoading = true
                // parent is non-null only while the footer is attached, so removal is skipped when
                // it was never added.
                if (footerView.parent != null) {
                    couponsAdapter.removeFooterView(footerView)
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.couponsOverdueTRL).finishLoadMore()
            }
        })


    }


}

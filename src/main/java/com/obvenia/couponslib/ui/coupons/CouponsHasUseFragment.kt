/*
 * Shows the used coupons, requested by passing 1 to setContext, in a paged RecyclerView with
 * pull-to-refresh and load-more. setData asks CouponsViewModel for page currPage and observes
 * dataCVM. The observer stores the latest CouponsEntry, then replaces or appends the coupon list
 * depending on isLoadMore, and finally shows the loading view's error state or hides it. Refresh
 * goes back to page 1, and load-more raises currPage until it reaches the entry's pageSize. After
 * that, a load-finished footer is added once. isLoadMore and isLoading carry this state between
 * the listeners and the observer.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_coupons_has_use.*

/**
 * 已使用优惠券
 */
class CouponsHasUseFragment : BaseFragment()
{

    //data
    private lateinit var viewModel: CouponsViewModel
    // Page index starting at 1. It is reset to 1 on refresh and raised by one for each extra page
    // requested.
    private var currPage = 1
    // Set by the first observed emission. onLoadMore checks isInitialized before it reads pageSize
    // from it.
    private lateinit var couponsEntry: CouponsEntry
    // True while the footer may still be added. It is cleared once the footer is added on a
    // last-page pull and set again when a load-more page arrives.
    private var isLoading = true
    // Marks the pending response as an extra page, so the observer appends it instead of replacing
    // the list.
    private var isLoadMore = false
    private val dataHasUseData = ArrayList<Coupon>()
    // The adapter holds this list object, so it is cleared and filled in place.
    private val couponsAdapter = CouponsMainAdapter(1, dataHasUseData)
    // Inflated with no parent. The observer uses a non-null parent to tell that the footer is
    // attached.
    private lateinit var footView: View

    companion object
    {
        fun newInstance(): CouponsHasUseFragment
        {
            return CouponsHasUseFragment()
        }
    }


    override fun getLayoutId(): Int
    {
        return R.layout.fragment_coupons_has_use
    }

    override fun initView(view: ViewGroup): View
    {
        return view
    }

    override fun initViewGrated(view: View)
    {
        // The loading view animates until the first response, when the observer either hides it or
        // switches it to its error state.
        couponsHasUseMSV.visibility = View.VISIBLE
        couponsHasUseMSV.startAnimation()
        footView = View.inflate(context, R.layout.common_load_finish, null)
        //layoutManger and adapter
        couponsHasUseRv.layoutManager = WrapContentLinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        couponsHasUseRv.adapter = couponsAdapter
        viewModel = ViewModelProviders.of(this).get(CouponsViewModel::class.java)
        // The view model has to be fetched before setData, which reads it.
        setData()
        bindEvent()
    }

    /**
     * 绑定事件
     */
    private fun bindEvent()
    {
        //刷新加载
        couponsHasUseTRL.setOnRefreshListener(object : OnRefreshListener
        {
            override fun onRefresh(refreshLayout: RefreshLayout)
            {
                // isLoadMore stays false here, so the observer replaces the list with page 1.
                // Load-more is enabled again for the new cycle.
                currPage = 1
                dataHasUseData.clear()
                setData()
                couponsHasUseTRL.setEnableLoadMore(true)
            }
        })
        couponsHasUseTRL.setOnLoadMoreListener(object : OnLoadMoreListener
        {
            override fun onLoadMore(refreshLayout: RefreshLayout)
            {
                // Before the first response there is no page count yet, so the pull just ends.
                if (!::couponsEntry.isInitialized)
                {
                    couponsHasUseTRL.finishLoadMore()
                    return
                }
                // data.pageSize is compared with the page number. For example, with pageSize 3,
                // pages 2 and 3 are requested, and after that only the footer logic runs.
                if (currPage < couponsEntry.data.pageSize)
                {
                    LogUtils.e("coupon has use == s is null")
                    currPage++
                    isLoadMore = true
                    setData()
                } else
                {
                    couponsHasUseTRL.finishLoadMore()
                    // isLoading limits the footer to one add per cycle, so further pulls at the
                    // last page only end the pull. footerLayoutCount is checked as well, so an
                    // attached footer is not added twice.
                    if (isLoading)
                    {
                        if (couponsAdapter.footerLayoutCount == 0)
                        {
                            couponsAdapter.addFooterView(footView)
                        }
                        isLoading = false
                    }
                }
            }
        })
    }

    /**
     * 设置 data
     */
    private fun setData()
    {
        LogUtils.e("set data coupon has used")
        // The context cast throws if the host activity is not a BaseActivity.
        viewModel.setContext(context as BaseActivity, 1, currPage)
        subscribeUi(viewModel.dataCVM)
    }

    /**
     * 设置 data 观察它
     */
    private
    fun subscribeUi(data: LiveData<CouponsEntry>)
    {
        data.observe(this, object : Observer<CouponsEntry>
        {
            override fun onChanged(entry: CouponsEntry?)
            {
                // A null entry throws. Without isLoadMore, the list is replaced: after a refresh,
                // page 1's coupons become the whole list. With isLoadMore, the new coupons are
                // appended after earlier pages.
                couponsEntry = entry!!
                if (!isLoadMore)
                {
                    dataHasUseData.clear()
                }
                dataHasUseData.addAll(entry.data.coupons)
                couponsAdapter.notifyDataSetChanged()
                couponsHasUseTRL.finishRefresh()
                // If the list is still empty after the update, the loading view shows its error
                // state with 3 and this title. Otherwise it is hidden.
                if (dataHasUseData.isEmpty())
                {
                    couponsHasUseMSV.endAnimation()
                    couponsHasUseMSV.error(
                        3,
                        "已使用优惠券"
                    )
                } else
                {
                    couponsHasUseMSV.visibility = View.GONE
                    couponsHasUseMSV.endAnimation()
                }

                // After an extra page arrives, the flags are reset so that a later last-page pull
                // can add the footer again. The footer is removed if attached, and the pull is
                // ended.
                if (isLoadMore)
                {
                    isLoadMore = false
                    isLoading = true
                    if (footView.parent != null)
                    {
                        couponsAdapter.removeFooterView(footView)
                    }
                    couponsHasUseTRL.finishLoadMore()
                }
            }
        })
    }

    override fun getLoadingView(view: View): MCLoadStateView?
    {
        return null
    }
}

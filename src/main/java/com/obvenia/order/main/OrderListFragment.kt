/*
 * Shows a paged list of pay orders in a refreshable RecyclerView, fetches each page through
 * OrderViewModel, and turns row button taps into navigation, refund or close-order requests. The
 * base class's refresh and load-more listener sets currPage and calls loadMoreData, whose LiveData
 * observer rebuilds or extends mOrders and sets the footer and load-more state. Event bus messages
 * either reload the list or close an order by row index. Click and event indices index mOrders
 * directly. The adapter, footer view and close dialog are lateinit and created in initViewGrated,
 * so loading and clicks need it to have run first.
 */
package com.obvenia.order.main

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.order.UiPayOrder
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.model.OrderViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.common.widget.timerdialog.TimeCountDown
import com.obvenia.order.R
import com.obvenia.order.adapter.OrderListAdapter
import kotlinx.android.synthetic.main.parent_recyclerview.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusAnnotation
class OrderListFragment : RefreshRecyclerFragment() {

    private lateinit var adapter: OrderListAdapter
    /**
     * Set from the response's pageSize field and compared with currPage to decide when load-more
     * stops.
     */
    private var totalPage: Int = 0
    private lateinit var mCloseDialog: MCConfirmDialog
    private var mOrders = ArrayList<UiPayOrder>()
    /**
     * Tab index read from the fragment arguments; any nonzero value switches the request's status
     * filter to "1".
     */
    private var position: Int = 0
    private lateinit var footerView: View
    private var isCancle = false
    val orderViewModel = OrderViewModel()

    /**
     * Page 1 is forced only when the fragment is visible to the user, but autoRefresh runs either
     * way and goes through the base listener's onRefresh, which also resets currPage to 1.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            currPage = 1
        }
        refreshLayout.autoRefresh()
    }

    /**
     * SELECTORDER_REFESH reloads as onResume does. CLOSE_ORDER carries a row index as its data and
     * closes that row's order with no confirmation dialog; the cast fails if the data is not an
     * Int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: MCEvent<*>) {
        if (event.code == EventCode.SELECTORDER_REFESH) {
            if (userVisibleHint) currPage = 1
            refreshLayout.autoRefresh()
        }
        if (event.code == EventCode.CLOSE_ORDER) {
            val pos = event.data as Int
            closeOrder(mOrders[pos].payOrder.trade_id, pos)
        }
    }

    override fun loadMoreData(page: Int, isLoadMore: Boolean) {
         // Empty for tab 0 and "1" for every other tab.
         var status = ""

        if (position != 0) status ="1"

        // Requests currPage rather than the page argument; the base listener passes the same
        // value.
        orderViewModel.getOrderList(currPage, status) // 加载订单数据
        orderViewModel.payOrderListModel.observe(this, Observer {
            // Both spinners are stopped because either a refresh or a load-more may have started
            // this request; a null result returns right after.
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
            if (null == it) {
                return@Observer
            }
            totalPage = it.data.pageSize
            // Page 1 replaces the whole list, and stops the countdowns of the rows it replaces.
            // Later pages append to it.
            if (currPage == 1) {
                adapter.dispose()
                mOrders.clear()
            }
            val pageOrders = ArrayList<UiPayOrder>()
            // Each order is wrapped in a UiPayOrder; any order with trade_status 0 also clears the
            // RecyclerView's child views.
            for (i in 0 until it.data.orders.size) {
                if (it.data.orders[i].trade_status == 0) {
                    recyclerView.removeAllViews() // 清除视图
                }
                pageOrders.add(UiPayOrder(it.data.orders[i]))
            }
            // An empty later page leaves the adapter data as it was, so rows from earlier pages
            // stay on screen. An empty page 1 empties the list.
            if (pageOrders.isNotEmpty() || currPage == 1) {
                mOrders.addAll(pageOrders)
                adapter.setNewData(mOrders)
            }
            // An empty adapter shows the base class's error state.
            if (adapter.data.isEmpty()) {
                loadDataError(-1, "")
            } else { // 列表有信息
                loading.hideError()
            }
            // An empty page turns off auto load-more and drops the end-of-list footer.
            if (it.data.orders.isEmpty()) {
                refreshLayout.setEnableAutoLoadMore(false)
                adapter.removeAllFooterView()
            } else {
                refreshLayout.setEnableAutoLoadMore(true)
            }
            // With totalPage 3, a load-more that reaches page 4 shows the footer and turns
            // load-more off; the next refresh turns it back on and removes the footer.
            if (isLoadMore) {
                if (currPage > totalPage) {
                    adapter.addFooterView(footerView)
                    refreshLayout.setEnableLoadMore(false)
                }
            } else {
                refreshLayout.setEnableLoadMore(true)
                adapter.removeAllFooterView()
            }
        })
    }

    override fun initViewGrated(view: View) {
        super.initViewGrated(view)
        // Throws if the fragment was created without arguments.
        position = arguments!!.getInt("position")
        // Starts empty; loadMoreData fills it through setNewData.
        adapter = OrderListAdapter(R.layout.item_order_1, emptyList())
        footerView = View.inflate(context, R.layout.common_load_finish, null)
        mCloseDialog = MCConfirmDialog(context!!).builder()
        setRecyclerView()
        setEvent()
    }

    private fun setEvent() {
        // The adapter position i is used directly as an index into mOrders.
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
            when (view.id) {
                R.id.tvEnter -> {
                    val map = HashMap<String, Any>()
                    map["orderIds"] = mOrders[i].payOrder.trade_id
                    // Opens the cabin screen for a result, passing this row's trade_id under
                    // "orderIds".
                    MCRouterUtils.navigationActivityResult(context as BaseActivity, "/mrequestcabin/main", map)
                }
                R.id.tvAssess -> {
                    val pay = mOrders[i].payOrder
                    MCRouterUtils.navigationWithSerializable("/order/assess", "PayOrder", pay)
                }
                R.id.tvCancel -> {
                    if (!isCancle) {
                        isCancle = true
                        closeOrderByHand(mOrders[i].payOrder.trade_id, i) // 关闭订单
                    }
                    isCancle = false
                }
                R.id.vOrder, R.id.tvPay -> {
                    val pay = mOrders[i].payOrder
                    MCRouterUtils.navigationWithSerializable("/order/detail", "PayOrder", pay)
                }
                R.id.tvRefund -> {
                    // Refund is offered only while refund_status is 0.
                    if (mOrders[i].payOrder.refund_status == 0)
                        refund(i)
                }
            }
        }
    }

    /**
     * Asks for confirmation, then calls the refund API; on a non-null reply it marks the row's
     * refund_status as 2 and redraws just that row.
     */
    private fun refund(p: Int) {
        MCConfirmDialog(mContext).builder().setGone().setMsgStyle(R.style.Order_Dialog).setTitle(resources.getString(R.string.refund_0))
                .setMsg(resources.getString(R.string.refund_dialog_tips))
                .setNegativeButton(resources.getString(R.string.cancel), null).setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                    orderViewModel.refund(mOrders[p].payOrder.trade_id)
                    orderViewModel.baseModel.observe(this, Observer {
                        if (null == it) return@Observer
                        mOrders[p].payOrder.refund_status = 2
                        adapter.notifyItemChanged(p)
                    })
                }).show()
    }


    /**
     * Reuses the single mCloseDialog; its positive button calls closeOrder, which dismisses it.
     */
    private fun closeOrderByHand(orderId: String, index: Int) {
        mCloseDialog.setGone().setTitle().setMsg(resources.getString(R.string.order_close_tips))
                .setNegativeButton(resources.getString(R.string.cancel), null).setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                    closeOrder(orderId, index)
                }).show()
    }


    private fun setRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }


    private fun closeOrder(tradeId: String, index: Int) {
        // The isInitialized check lets the event-bus path run even if initViewGrated has not yet
        // built the dialog.
        if (::mCloseDialog.isInitialized) {
            if (mCloseDialog.isShowing) {
                mCloseDialog.dismiss()
            }
        }
        orderViewModel.closeOrder(tradeId)
        // Resets currPage and stops the refresh spinner even on a null reply; on success it
        // removes the row at index if the list has any rows.
        orderViewModel.closeOrderModel.observe(this, Observer {
            currPage = 1
            refreshLayout.finishRefresh()
            if (null == it) return@Observer
            if (adapter.data.size > 0)  // 列表有数据
                adapter.remove(index)
            TimeCountDown().isComplete()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same dispose call used before a page-1 reload, here run once when the fragment is
        // destroyed.
        adapter.dispose()
    }
}

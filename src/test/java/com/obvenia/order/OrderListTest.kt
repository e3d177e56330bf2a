/*
 * Tests the orders tab as OrderHostActivity hosts it: the fragment routed for MAIN_TAB_ORDER, an
 * OrderFragment whose child OrderContentFragment holds two OrderListFragment pages in a ViewPager.
 * open() walks the fragment tree to find the two pages' views in position order. Tests then read
 * rows through the BaseQuickAdapter's data and view holders. The cases cover what each tab lists,
 * the actions each order state offers, cancelling, auto-closing the right order, countdowns
 * stopping when the tab leaves, the empty state, paging, recreation and refunds.
 */
package com.obvenia.order

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.order.PayOrder
import com.obvenia.common.entry.order.UiPayOrder
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.controller.CabinFixture.started
import com.obvenia.couponslib.loadMore
import com.obvenia.couponslib.newOrder
import com.obvenia.couponslib.settle
import com.obvenia.mine.signIn
import com.obvenia.couponslib.texts
import com.obvenia.mine.confirmDialog
import com.obvenia.mrequestcabin.MRCabinCodeActivity
import com.obvenia.order.main.AssessActivity
import com.obvenia.order.main.OrderContentFragment
import com.obvenia.order.main.OrderDetailActivity
import com.obvenia.order.main.OrderFragment
import com.obvenia.order.main.OrderListFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Account
import stubserver.LocalServer
import testutil.Screens
import testutil.waitUntil

/** Hosts the orders tab as the main screen does: the fragment from its route. */
class OrderHostActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_order
    override fun getLoadingView(): MCLoadStateView? = null
    /**
     * commitNow attaches the routed fragment synchronously, so it is in supportFragmentManager as
     * soon as initView returns.
     */
    override fun initView() {
        supportFragmentManager.beginTransaction().add(android.R.id.content, MCRouterUtils.getFragment(MCRouterConstant.MAIN_TAB_ORDER)).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @get:Rule
    val screens = Screens()
    private lateinit var account: Account

    @Before
    fun setUp() {
        LocalServer.reset()
        account = signIn()
    }

    /**
     * Depth-first list of every descendant reached through the child fragment managers, without
     * the fragment itself.
     */
    private fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }

    /** The "全部" (0) or "可使用" (1) list of the orders tab, once it has loaded. */
    private fun open(): List<View> {
        val host = screens.open(OrderHostActivity::class.java).get()
        settle()
        // Sorting by the position argument makes index 0 the 全部 page and index 1 the 可使用 page,
        // whatever order they were created in. requireView throws for a page that has no view yet.
        val lists = host.supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<OrderListFragment>()
            .sortedBy { it.requireArguments().getInt("position") }.map { it.requireView() }
        assertEquals(2, lists.size)
        return lists
    }

    @Suppress("UNCHECKED_CAST")
    private fun View.adapter() = findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<UiPayOrder, *>

    /**
     * indexOfFirst gives -1 for a trade id that is not listed, and
     * findViewHolderForAdapterPosition returns null for that or for a row not laid out, so the !!
     * fails the test in either case.
     */
    private fun View.row(tradeId: String): View {
        val i = adapter().data.indexOfFirst { it.payOrder.trade_id == tradeId }
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun allAndUsableTabsListTheirOrders() {
        val unpaid = newOrder(account)
        val paid = newOrder(account, status = 1)
        val done = newOrder(account, status = 13, startIn = -20000)
        val (all, usable) = open()
        // Of the three orders, only the paid one is in the usable list.
        waitUntil { all.adapter().data.size == 3 && usable.adapter().data.size == 1 }
        assertEquals("待支付", all.row(unpaid.tradeId).text(R.id.tvStatus))
        assertEquals("已支付", usable.row(paid.tradeId).text(R.id.tvStatus))
        assertEquals("已完成", all.row(done.tradeId).text(R.id.tvStatus))
        assertTrue(texts(all.row(paid.tradeId)).containsAll(listOf("星河彼岸", "光影私人影院（国贸店）（1号厅）")))
        // the second tab's title shows its list
        val tab = all.rootView.findViewById<CommonTabLayout>(R.id.tab).getTitleView(1)
        assertEquals("可使用", tab.text)
        // Climbs from the title view through its parents to the first view that has a click
        // listener, and clicks it to move the pager to page 1.
        generateSequence(tab as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertEquals(1, usable.rootView.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun theTabsPagesLeaveWithIt() {
        val host = screens.open(OrderHostActivity::class.java).get()
        settle()
        val order = host.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single()
        val content = order.childFragmentManager.fragments.filterIsInstance<OrderContentFragment>().single()
        // Removing the content fragment must take the list pages with it, leaving none anywhere in
        // the tab's tree.
        order.childFragmentManager.beginTransaction().remove(content).commitNow()
        assertTrue(order.all().none { it is OrderListFragment })
    }

    @Test
    fun eachOrderOffersTheActionsOfItsState() {
        val unpaid = newOrder(account)
        val paid = newOrder(account, status = 1)
        val done = newOrder(account, status = 13, startIn = -20000)
        val all = open()[0]
        // The wait includes the countdown text, so the unpaid row has finished binding before its
        // buttons are checked.
        waitUntil { all.adapter().data.size == 3 && all.row(unpaid.tradeId).text(R.id.tvCountDown).startsWith("剩余") }
        // Buttons are checked in the order cancel, pay, enter, assess: an unpaid order offers
        // cancel and pay, and a paid one offers only enter.
        assertEquals(listOf(true, true, false, false), listOf(R.id.tvCancel, R.id.tvPay, R.id.tvEnter, R.id.tvAssess).map { all.row(unpaid.tradeId).shown(it) })
        assertEquals(listOf(false, false, true, false), listOf(R.id.tvCancel, R.id.tvPay, R.id.tvEnter, R.id.tvAssess).map { all.row(paid.tradeId).shown(it) })
        assertEquals("评价", all.row(done.tradeId).text(R.id.tvAssess))

        // Each action routes by its order's trade id: pay to the detail screen, enter to the
        // scanner, and assess to the review screen.
        all.row(unpaid.tradeId).findViewById<View>(R.id.tvPay).performClick()
        assertEquals(unpaid.tradeId, (started(OrderDetailActivity::class.java).getSerializableExtra("PayOrder") as PayOrder).trade_id)
        all.row(paid.tradeId).findViewById<View>(R.id.tvEnter).performClick()
        assertEquals(paid.tradeId, started(MRCabinCodeActivity::class.java).getStringExtra("orderIds"))
        all.row(done.tradeId).findViewById<View>(R.id.tvAssess).performClick()
        assertEquals(done.tradeId, (started(AssessActivity::class.java).getSerializableExtra("PayOrder") as PayOrder).trade_id)
    }

    @Test
    fun cancellingAnUnpaidOrderClosesIt() {
        val unpaid = newOrder(account)
        val all = open()[0]
        waitUntil { all.adapter().data.size == 1 }
        all.row(unpaid.tradeId).findViewById<View>(R.id.tvCancel).performClick()
        confirmDialog()
        // The cancelled order drops out of the all list, and the server has it at status 2.
        waitUntil { all.adapter().data.isEmpty() }
        assertEquals(2, unpaid.status)
    }

    @Test
    fun anOrderRunningOutOfTimeClosesItselfNotTheNewerOneListedAboveIt() {
        val older = newOrder(account)
        LocalServer.state.timeShift = 830 // 70 s left: 10 s on the list's countdown
        val all = open()[0]
        waitUntil { all.adapter().data.size == 1 }
        // The end is 12 s away, past the 10 s shown on the older order's countdown.
        val end = System.currentTimeMillis() + 12000
        val newer = newOrder(account)
        settle()
        // The newer order only reaches the list through a refresh, and asserting autoRefresh's
        // result checks that the refresh was started.
        assertTrue(all.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
        settle()
        waitUntil { all.adapter().data.size == 2 }
        waitUntil { System.currentTimeMillis() > end }
        settle()
        // The older order is closed at status 2 and gone from the list, while the newer one, now
        // listed above it, stays at 0. So the countdown stays tied to its own order after the rows
        // shift.
        assertEquals(listOf(2, 0), listOf(older.status, newer.status))
        assertEquals(listOf(newer.tradeId), all.adapter().data.map { it.payOrder.trade_id })
    }

    @Test
    fun leavingTheOrdersStopsTheirCountdowns() {
        val unpaid = newOrder(account)
        val all = open()[0]
        waitUntil { all.adapter().data.size == 1 && all.row(unpaid.tradeId).text(R.id.tvCountDown).startsWith("剩余") }
        val countDown = all.row(unpaid.tradeId).findViewById<TextView>(R.id.tvCountDown)
        val host = all.context as FragmentActivity
        host.supportFragmentManager.beginTransaction().remove(host.supportFragmentManager.fragments.first { it is OrderFragment }).commitNow()
        // The text is read after removal, so a tick before leaving cannot count; 2.5 s later it
        // must be unchanged.
        val shown = countDown.text.toString()
        val end = System.currentTimeMillis() + 2500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(shown, countDown.text.toString())
    }

    @Test
    fun aRefreshThatFindsNoOrderLeavesNoRows() {
        val done = newOrder(account, status = 13, startIn = -20000)
        val all = open()[0]
        waitUntil { all.adapter().data.size == 1 }
        // The order is deleted on the server only, so the list learns of it through the refresh.
        LocalServer.state.orders.remove(done.tradeId)
        settle()
        assertTrue(all.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
        settle()
        waitUntil { all.findViewById<RecyclerView>(R.id.recyclerView).childCount == 0 }
        assertTrue(texts(all.findViewById(R.id.loading)).contains("暂无订单"))
    }

    @Test
    fun recreatingTheScreenKeepsOneOrdersContent() {
        val host = screens.open(OrderHostActivity::class.java)
        settle()
        host.recreate()
        settle()
        val tabs = host.get().supportFragmentManager.fragments.filterIsInstance<OrderFragment>()
        // Two OrderFragment instances are expected after recreation, and each must hold exactly
        // one OrderContentFragment.
        assertEquals(listOf(1, 1), tabs.map { tab -> tab.childFragmentManager.fragments.count { it is OrderContentFragment } })
    }

    @Test
    fun aMissedPaidOrderCanBeRefundedOnce() {
        val missed = newOrder(account, status = 17, startIn = -20000)
        val all = open()[0]
        waitUntil { all.adapter().data.size == 1 }
        val row = all.row(missed.tradeId)
        // This order shows 已过期, with the refund button and its tips.
        assertEquals("已过期", row.text(R.id.tvStatus))
        assertEquals("申请退款", row.text(R.id.tvRefund))
        assertTrue(row.shown(R.id.tvRefundTips))
        row.findViewById<View>(R.id.tvRefund).performClick()
        confirmDialog()
        // After confirming, the button reads 退款中, the server records status 3 with refundStatus 1,
        // and the tips are hidden.
        waitUntil { all.row(missed.tradeId).text(R.id.tvRefund) == "退款中" }
        assertEquals(3, missed.status)
        assertEquals(1, missed.refundStatus)
        assertTrue(!all.row(missed.tradeId).shown(R.id.tvRefundTips))
    }

    @Test
    fun loadMoreReadsEveryPageThenShowsTheEnd() {
        // 25 orders come in pages of 10, 10 and 5, so the list grows to 10, 20 and then 25.
        repeat(25) { newOrder(account, status = 13, startIn = -20000) }
        val all = open()[0]
        val refresh = all.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil { all.adapter().data.size == 10 }
        for (expected in listOf(20, 25)) {
            refresh.loadMore()
            waitUntil { all.adapter().data.size == expected }
        }
        // A further load finds nothing more: the adapter gains its footer and keeps 25 rows.
        refresh.loadMore()
        waitUntil { all.adapter().footerLayoutCount == 1 }
        assertEquals(25, all.adapter().data.size)
    }

    @Test
    fun noOrdersShowsTheEmptyState() {
        val all = open()[0]
        // With no orders at all, the loading view shows the empty text.
        waitUntil { all.findViewById<View>(R.id.loading).visibility == View.VISIBLE }
        assertTrue(texts(all.findViewById(R.id.loading)).contains("暂无订单"))
    }

    @Test
    fun theLeftoverOrderScreenOpens() {
        // OrderActivity only has to open without finishing at once.
        assertTrue(!screens.open(OrderActivity::class.java).get().isFinishing)
    }
}

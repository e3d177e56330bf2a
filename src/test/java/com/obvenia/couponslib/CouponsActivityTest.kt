/*
 * Tests the coupon wallet screen and its three tab pages: usable, used and expired coupons. The
 * tests check the tab titles with their counts, the rows of each page and paging by pull-up. They
 * also cover a pull-up issued before the first page has arrived, a recreated screen and the empty
 * state. Every test starts from a reset server and a freshly signed-in account, whose seeded
 * coupons give the counts 3, 1 and 1.
 */
package com.obvenia.couponslib

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.utils.MCUtilsTest
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.couponslib.ui.coupons.CouponsActivity
import com.obvenia.couponslib.ui.coupons.CouponsHasUseFragment
import com.obvenia.couponslib.ui.coupons.CouponsNotUseFragment
import com.obvenia.couponslib.ui.coupons.CouponsOverdueFragment
import com.obvenia.mine.signIn
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.Account
import stubserver.Coupon
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class CouponsActivityTest {
    private lateinit var account: Account

    @Before
    fun setUp() {
        LocalServer.reset()
        account = signIn()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and the first
     * requests exist on return.
     */
    private fun open() = Robolectric.buildActivity(CouponsActivity::class.java).setup().get()

    /**
     * These are the visible texts of the indicator's title views, so a title counts only while it
     * is shown.
     */
    private fun CouponsActivity.titles() = texts(findViewById<MagicIndicator>(R.id.couponsMI))

    /**
     * The result is nullable because a page's list exists only once its fragment has made its
     * view; the expired page is made only when its title is tapped.
     */
    private fun CouponsActivity.list(id: Int): RecyclerView? = findViewById(id)

    @Test
    fun tabsShowCountsAndEachTabItsCoupons() {
        val activity = open()
        waitUntil { activity.titles() == listOf("可使用(3)", "已使用(1)", "已过期(1)") }
        waitUntil { activity.list(R.id.couponsRv)!!.childCount == 3 }
        // These strings are the visible texts inside the usable rows: names, amounts, conditions
        // and labels.
        assertTrue(texts(activity.list(R.id.couponsRv)!!).containsAll(
            listOf("新人免单券", "免单", "满30减10元", "¥", "10", "满30.0元可用", "8折优惠券", "无门槛优惠券")))
        waitUntil { activity.list(R.id.couponsHasUseRv)!!.childCount == 1 }
        assertTrue(texts(activity.list(R.id.couponsHasUseRv)!!).contains("满50减15元"))
        // the third page is made when its title is tapped
        val titles = activity.findViewById<MagicIndicator>(R.id.couponsMI).touchables.filterIsInstance<ColorTransitionPagerTitleView>()
        titles[2].performClick()
        waitUntil { activity.list(R.id.couponsOverdueRv)?.childCount == 1 }
        assertTrue(texts(activity.list(R.id.couponsOverdueRv)!!).contains("国庆5元券"))
        // Expired rows show the couponsFlag view.
        assertEquals(View.VISIBLE, activity.list(R.id.couponsOverdueRv)!!.findViewById<View>(R.id.couponsFlag).visibility)
    }

    @Test
    fun loadMoreAppendsTheNextPageUntilTheLast() {
        val st = LocalServer.state
        // Twelve more usable coupons plus the three seeded ones make 15. With pages of 10, the
        // first load gives 10, one pull-up reaches 15, and a second pull-up finds no more.
        repeat(12) { account.coupons += Coupon(st.nextId(), "满${it + 1}0减1元", 1, "1", "1元", 0.0, 2, st.today(), "2099-12-31", emptyList()) }
        val activity = open()
        // The adapter is read anew on each call, since it exists only after the list has been
        // made.
        val adapter = { activity.list(R.id.couponsRv)!!.adapter as BaseQuickAdapter<*, *> }
        waitUntil { activity.list(R.id.couponsRv)?.adapter != null && adapter().data.size == 10 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.couponsTRL)
        refresh.loadMore()
        waitUntil { adapter().data.size == 15 }
        refresh.loadMore()
        // A single footer marks that the last page has been reached; the data stays at 15.
        waitUntil { adapter().footerLayoutCount == 1 }
        assertEquals(15, adapter().data.size)
    }

    @Test
    fun pullingUpBeforeTheFirstPageHasArrivedWaitsForIt() {
        // The three pages are hosted directly in a plain screen, with no tab activity around them.
        val screen = Robolectric.buildActivity(MCUtilsTest.Screen::class.java).setup().get()
        // Holding the server's lock keeps every first-page request unanswered while all three
        // lists are pulled up.
        synchronized(LocalServer) { // the server answers nothing meanwhile
            screen.supportFragmentManager.beginTransaction().add(android.R.id.content, CouponsOverdueFragment.newInstance())
                .add(android.R.id.content, CouponsHasUseFragment.newInstance()).add(android.R.id.content, CouponsNotUseFragment.newInstance()).commitNow()
            listOf(R.id.couponsTRL, R.id.couponsHasUseTRL, R.id.couponsOverdueTRL).forEach { screen.findViewById<SmartRefreshLayout>(it).loadMore() }
        }
        // Once the lock is released, the usable list must settle on exactly the account's three
        // coupons.
        waitUntil { screen.findViewById<RecyclerView>(R.id.couponsRv).childCount == 3 }
    }

    @Test
    fun recreatingTheScreenShowsEachTabOnce() {
        // The controller is kept rather than the activity, so that recreate() can be called on it.
        val screen = Robolectric.buildActivity(CouponsActivity::class.java).setup()
        waitUntil { screen.get().titles() == listOf("可使用(3)", "已使用(1)", "已过期(1)") }
        account.coupons.clear()
        // The coupons are cleared before recreation, so titles showing zero prove that the new
        // screen loaded again.
        screen.recreate()
        waitUntil { screen.get().titles() == listOf("可使用(0)", "已使用(0)", "已过期(0)") }
    }

    @Test
    fun noCouponsShowsTheEmptyState() {
        account.coupons.clear()
        val activity = open()
        waitUntil { activity.titles() == listOf("可使用(0)", "已使用(0)", "已过期(0)") }
        // The usable page is found among the fragments by its type, and its own view holds
        // couponsMSV.
        val page = activity.supportFragmentManager.fragments.first { it is CouponsNotUseFragment }.requireView()
        waitUntil { texts(page.findViewById<MCLoadStateView>(R.id.couponsMSV)).contains("暂无数据") }
    }
}

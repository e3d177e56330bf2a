/*
 * Tests the coupon chooser under Robolectric against the local server. Each test resets the
 * server, signs in, creates an order and opens the chooser through its route. It then waits for
 * the rows to load and checks their order, the result code and the returned extra. A chosen coupon
 * comes back as a serializable extra with code 1000, and choosing none gives 1001 with no extra.
 */
package com.obvenia.couponslib

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.couponslib.ui.choosecoupons.ChooseCouponsActivity
import com.obvenia.mine.signIn
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Account
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class ChooseCouponsActivityTest {
    private lateinit var account: Account

    /**
     * Reset runs before signIn, so each test's account and its coupons start from the seeded
     * server state.
     */
    @Before
    fun setUp() {
        LocalServer.reset()
        account = signIn()
    }

    /** Opens the chooser through its route, as the order screen does. */
    private fun choose(orderId: String): ChooseCouponsActivity {
        val app = RuntimeEnvironment.getApplication()
        // Navigating with the application context only records the intent under Robolectric,
        // including the orderId and cinemaId extras the route adds.
        ARouter.getInstance().build("/coupons/choose").withString("orderId", orderId).withString("cinemaId", "1").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        // Building from the recorded intent gives the activity the same extras the route would
        // deliver.
        return Robolectric.buildActivity(ChooseCouponsActivity::class.java, intent).setup().get()
    }

    private fun ChooseCouponsActivity.rows() = findViewById<RecyclerView>(R.id.chooseCouponsRv)

    /**
     * Only rows the RecyclerView has laid out as children are read, so this matches what is on
     * screen.
     */
    private fun ChooseCouponsActivity.names() =
        (0 until rows().childCount).map { rows().getChildAt(it).findViewById<TextView>(R.id.couponsNameTv).text.toString() }

    @Test
    fun choosingACouponReturnsItWith1000() {
        val activity = choose(newOrder(account).tradeId)
        // Coupons load asynchronously, so the rows are polled for rather than read right after
        // setup.
        waitUntil { activity.rows().childCount == 3 }
        // the largest saving first: free, then 10 off, then 20% off 39.90
        assertEquals(listOf("新人免单券", "满30减10元", "8折优惠券"), activity.names())
        // Index 1 is the second row, which the previous assertion shows is the 30-minus-10 coupon.
        activity.rows().getChildAt(1).findViewById<View>(R.id.couponsBg).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(1000, shadowOf(activity).resultCode)
        val coupon = shadowOf(activity).resultIntent.getSerializableExtra("coupon") as Coupon
        assertEquals("满30减10元", coupon.coupon_name)
    }

    @Test
    fun choosingNoneReturns1001() {
        val activity = choose(newOrder(account).tradeId)
        activity.findViewById<View>(R.id.chooseCouponsNot).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(1001, shadowOf(activity).resultCode)
        assertFalse(shadowOf(activity).resultIntent.hasExtra("coupon"))
    }

    @Test
    fun onlyCouponsTheOrderMeetsAreOfferedAndItsOwnCannotBeChosenAgain() {
        // An order of 20.00 falls below the 30.0 threshold of the 30-minus-10 coupon, so that
        // coupon is dropped and two rows remain.
        val order = newOrder(account, money = "20.00")
        val st = LocalServer.state
        // The 20%-off coupon is bound to this very order, so it is still listed as row 1 but
        // tapping it must not finish the screen.
        st.bind(order, account.coupons.first { it.name == "8折优惠券" })
        val activity = choose(order.tradeId)
        waitUntil { activity.rows().childCount == 2 }
        assertEquals(listOf("新人免单券", "8折优惠券"), activity.names())
        activity.rows().getChildAt(1).findViewById<View>(R.id.couponsBg).performClick()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRefreshThatFindsNoCouponLeavesNoRows() {
        val activity = choose(newOrder(account).tradeId)
        waitUntil { activity.rows().childCount == 3 }
        // The coupons are cleared after the first load, so only the refresh can find the empty
        // list.
        account.coupons.clear()
        // The first load's header animation must end first, because the layout ignores autoRefresh
        // before then and it would return false.
        settle()
        assertTrue(activity.findViewById<SmartRefreshLayout>(R.id.chooseCouponsTRL).autoRefresh())
        settle()
        waitUntil { activity.rows().childCount == 0 }
        // The empty-state text appears inside the loading view once the refresh returns no rows.
        assertTrue(texts(activity.findViewById(R.id.chooseCouponsLoading)).contains("暂无数据"))
    }

    @Test
    fun noMatchingCouponShowsTheEmptyState() {
        // Clearing before the screen opens makes the very first load come back empty.
        account.coupons.clear()
        val activity = choose(newOrder(account).tradeId)
        waitUntil { texts(activity.findViewById(R.id.chooseCouponsLoading)).contains("暂无数据") }
    }
}

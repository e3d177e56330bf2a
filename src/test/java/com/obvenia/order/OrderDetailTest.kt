/*
 * Tests OrderDetailActivity opened through "/order/detail" with a PayOrder built from a stub
 * order. The tests check what an unpaid, paid or finished order shows, the pay countdown and
 * cancelling. They also check that an order out of time is closed, including across recreation,
 * and that an order paid first is not. Other cases pay through the pay sheet or with a full-price
 * coupon, and follow the buttons to the scanner, the map and the review screen.
 * LocalServer.state.timeShift ages an order so its countdown nears its end without a long wait.
 */
package com.obvenia.order

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvenia.common.entry.order.PayOrder
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.controller.CabinFixture.started
import com.obvenia.couponslib.newOrder
import com.obvenia.couponslib.payOrder
import com.obvenia.couponslib.settle
import com.obvenia.mine.signIn
import com.obvenia.gaodemap.activity.MMapActivity
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.mine.confirmDialog
import com.obvenia.mine.lastToast
import com.obvenia.mrequestcabin.MRCabinCodeActivity
import com.obvenia.order.main.AssessActivity
import com.obvenia.order.main.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import testutil.Screens
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @get:Rule
    val screens = Screens()
    private lateinit var account: Account

    @Before
    fun setUp() {
        LocalServer.reset()
        account = signIn()
    }

    /** Opens the detail through its route with the order as the list hands it on. */
    private fun open(o: Order): OrderDetailActivity {
        // Navigation must run first so that started() can pick up the intent carrying the
        // serialized PayOrder.
        MCRouterUtils.navigationWithSerializable("/order/detail", "PayOrder", payOrder(o))
        return screens.open(OrderDetailActivity::class.java, started(OrderDetailActivity::class.java)).get()
    }

    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun OrderDetailActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun anUnpaidOrderShowsItsDetailAndCountsDown() {
        val o = newOrder(account)
        val screen = open(o)
        waitUntil { screen.text(R.id.tvODState) == "待支付" }
        assertEquals("星河彼岸", screen.text(R.id.tvODFilmTitle))
        assertEquals("光影私人影院（国贸店）（1号厅）", screen.text(R.id.tvODCabin))
        assertEquals("需付金额", screen.text(R.id.tvODPayLabel))
        assertEquals("¥39.90", screen.text(R.id.tvODPayMoney))
        // The undo panel shows for an unpaid order. The countdown below starts from at most 840 s,
        // shown as 14:00, and the pattern accepts anything from 10:00 to 19:59.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vODUndo).visibility)
        // 900 s to pay, less the minute the app keeps in hand
        waitUntil { screen.text(R.id.tvODCutDown).matches(Regex("1\\d:\\d\\d")) }
    }

    @Test
    fun cancellingClosesTheOrderAndShowsItClosed() {
        val o = newOrder(account)
        val screen = open(o)
        waitUntil { screen.text(R.id.tvODState) == "待支付" }
        screen.tap(R.id.tvODCancel)
        confirmDialog()
        // Confirming the cancel leaves the order at status 2 on the server and hides the undo
        // panel.
        waitUntil { screen.text(R.id.tvODState) == "已取消" }
        assertEquals(2, o.status)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.vODUndo).visibility)
    }

    @Test
    fun anOrderOutOfTimeIsClosedOnOpening() {
        val o = newOrder(account)
        LocalServer.state.timeShift = 870 // 30 s left: less than the minute kept in hand
        val screen = open(o)
        // With only 30 s left, the screen closes the order itself on opening. settle() runs before
        // the notice is looked up by its order_auto_close tag.
        waitUntil { o.status == 2 }
        settle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("order_auto_close") as DialogFragment
        assertEquals("订单支付超时，已自动取消", dialog.requireView().findViewById<TextView>(R.id.successTv).text.toString())
        dialog.requireView().findViewById<View>(R.id.confirm).performClick()
        // Confirming the notice finishes the detail screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theTimeoutNoticeLeavesWhenTheScreenIsTurned() {
        val o = newOrder(account)
        LocalServer.state.timeShift = 870
        MCRouterUtils.navigationWithSerializable("/order/detail", "PayOrder", payOrder(o))
        // Keeps the controller rather than the activity, since recreate replaces the instance and
        // get() then returns the new one.
        val screen = screens.open(OrderDetailActivity::class.java, started(OrderDetailActivity::class.java))
        waitUntil { o.status == 2 }
        settle()
        screen.recreate()
        settle()
        // After recreation the notice is not brought back, while the screen still shows the order
        // as cancelled.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("order_auto_close"))
        waitUntil { screen.get().text(R.id.tvODState) == "已取消" }
    }

    @Test
    fun payingAgainOpensThePaySheetOrPaysAtOnceWhenNothingIsOwed() {
        val o = newOrder(account)
        val screen = open(o)
        waitUntil { screen.text(R.id.tvODState) == "待支付" }
        screen.tap(R.id.tvODPay)
        settle()
        // The pay sheet is a popup window. Choosing WeChat ends in the failure toast here and
        // leaves the order at status 0.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.vWechatPay).performClick()
        waitUntil { lastToast() == "支付失败，请重试" }
        assertEquals(0, o.status)
        // a coupon that covers the whole price leaves nothing to pay
        val free = newOrder(account)
        LocalServer.state.bind(free, account.coupons.first { it.name == "新人免单券" })
        val freeScreen = open(free)
        waitUntil { freeScreen.text(R.id.tvODState) == "待支付" }
        // With the full-price coupon bound, tapping pay settles the order directly: status 1, with
        // a coupon pay type.
        freeScreen.tap(R.id.tvODPay)
        waitUntil { freeScreen.text(R.id.tvODState) == "已支付" }
        assertEquals(1, free.status)
        assertEquals("优惠券抵扣", free.payType)
    }

    @Test
    fun anOrderPaidOnTheScreenIsNotClosedWhenItsTimeWouldHaveRunOut() {
        val free = newOrder(account)
        LocalServer.state.bind(free, account.coupons.first { it.name == "新人免单券" })
        LocalServer.state.timeShift = 830 // 70 s left: 10 s on the screen's countdown
        val screen = open(free)
        waitUntil { screen.text(R.id.tvODState) == "待支付" }
        // 12 s is past the 10 s the screen's countdown had left. By the end, a countdown still
        // running would have raised the notice, and the assertions below require that it did not.
        val end = System.currentTimeMillis() + 12000
        screen.tap(R.id.tvODPay)
        waitUntil { screen.text(R.id.tvODState) == "已支付" }
        waitUntil { System.currentTimeMillis() > end }
        settle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("order_auto_close"))
        assertEquals(1, free.status)
    }

    @Test
    fun aPaidOrderLeadsToTheCabinAndTheMapAFinishedOneToItsReview() {
        val paid = newOrder(account, status = 1)
        val screen = open(paid)
        waitUntil { screen.text(R.id.tvODState) == "已支付" }
        screen.tap(R.id.tvODScan)
        // A paid order's scan button opens the scanner with its trade id as orderIds, and the
        // location row opens the map with the order's cinema.
        assertEquals(paid.tradeId, started(MRCabinCodeActivity::class.java).getStringExtra("orderIds"))
        screen.tap(R.id.vODLocation)
        val cinema = started(MMapActivity::class.java).getSerializableExtra("GaodeCinema") as GaodeCinema
        assertEquals("光影私人影院（国贸店）", cinema.name)

        val done = newOrder(account, status = 13, startIn = -20000)
        val doneScreen = open(done)
        // On a finished order, the same button reads 评价 and opens the review screen with the
        // PayOrder.
        waitUntil { doneScreen.text(R.id.tvODScan) == "评价" }
        doneScreen.tap(R.id.tvODScan)
        assertEquals(done.tradeId, (started(AssessActivity::class.java).getSerializableExtra("PayOrder") as PayOrder).trade_id)
    }
}

/*
 * Drives the film order result screen against the local stub server. Each test signs in, creates
 * an order and hosts a light main screen, then opens the result by its route and waits until the
 * order id shows. One test pays the order on the server first, then checks the paid summary and
 * the scanner launch. The other leaves the order unpaid and follows polling, the offer to pay
 * again, a failed payment and cancelling. Order state is read back from the server's Order object,
 * where status 0 is unpaid and 2 is cancelled in these tests.
 */
package com.obvenia.hot

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.couponslib.newOrder
import com.obvenia.hot.main.FilmOrderPayActivity
import com.obvenia.mine.lastToast
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import com.obvenia.mrequestcabin.MRCabinCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import testutil.Screens
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FilmOrderPayTest {
    @get:Rule
    val screens = Screens()
    private lateinit var account: Account
    private lateinit var order: Order
    private lateinit var activity: FilmOrderPayActivity

    @Before
    fun setUp() {
        resetState()
        account = signIn()
        order = newOrder(account)
        // Must come after the order exists and before any screen opens, because the pay countdown
        // looks the main screen up by its class name.
        hostMainScreen(screens)
    }

    /** Opens the result through its route, as the order screen does once it is paid. */
    private fun open() {
        // The route only records a start. The started intent is then fetched and the activity
        // built from it, so extras arrive as the router set them.
        MCRouterUtils.navigationActivity(MCRouterConstant.FILM_ORDER_PAY, hashMapOf("orderId" to order.tradeId))
        activity = screens.open(FilmOrderPayActivity::class.java, startedActivity(FilmOrderPayActivity::class.java)).get()
        // Waiting for the id keeps assertions off the screen until the order has loaded.
        waitUntil { text(R.id.tvFOPOrderId) == order.tradeId }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aPaidOrderShowsWhatWasPaidAndOpensTheScanner() {
        val st = LocalServer.state
        // The coupon is bound and paid before opening, so the screen sees a finished payment:
        // ¥39.9 less 10 off gives the ¥29.90 paid.
        st.bind(order, account.coupons.first { it.name == "满30减10元" })
        st.pay(order, "微信支付")
        open()
        assertEquals(listOf("星河彼岸", "光影私人影院（国贸店）（1号厅）", "¥39.9", "减10.00元", "微信支付", "实付金额", "¥29.90"),
            listOf(R.id.tvFOPName, R.id.tvFOPCinema, R.id.tvFOPMoney, R.id.tvFOPCoupon, R.id.tvFOPPayStyle, R.id.tvFOPPayLabel, R.id.tvFOPPay).map { text(it) })
        assertFalse(visible(R.id.tvCutDown))
        val scan = activity.findViewById<TextView>(R.id.btnFOPScanPay)
        assertEquals("扫码入场", scan.text)
        scan.performClick()
        // The scanner is started for a result; startedForResult skips plain starts, whose request
        // code is -1.
        val request = startedForResult(activity)
        assertEquals(MRCabinCodeActivity::class.java.name, request.intent.component!!.className)
        assertEquals(order.tradeId, request.intent.getStringExtra("orderIds"))
    }

    @Test
    fun anUnpaidOrderIsPolledThenOffersPayingAgainOrCancelling() {
        open()
        val scan = activity.findViewById<TextView>(R.id.btnFOPScanPay)
        assertEquals("正在查询支付结果…", scan.text)
        assertFalse(scan.isEnabled)
        assertFalse(visible(R.id.tvFOPCouponLabel) || visible(R.id.tvFOPPayStyleLabel))
        // Each check advances the main looper by 200 ms, so the screen's polling keeps running
        // until it gives up and offers paying again.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            scan.text == "继续支付"
        }
        assertTrue(scan.isEnabled && visible(R.id.btnFOPPayCancel) && visible(R.id.tvCutDown))
        assertEquals(listOf("需付金额", "¥39.90"), listOf(text(R.id.tvFOPPayLabel), text(R.id.tvFOPPay)))
        scan.performClick()
        // Paying through the stub fails with a toast and leaves the status at 0.
        payWith(R.id.vAliPay)
        waitUntil { lastToast() == "支付失败，请重试" }
        assertEquals(0, order.status)
        activity.findViewById<View>(R.id.btnFOPPayCancel).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(2, order.status)
    }
}

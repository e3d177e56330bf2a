/*
 * Covers the film order screen, which prices an order with a coupon and pays it; payWith picks a
 * way in the pay popup. Each test signs in, sets cinema 1 as nearest, creates an order, hosts the
 * main screen and opens the order by route, waiting for the coupon text. The tests check that the
 * largest coupon is bound on the server and that choosing another or none reprices both page and
 * server. They also check that prices keep a decimal point in a German locale and that system pay
 * is refused when the server's coupon leaves money owing. Finally, WeChat or Alipay failures keep
 * the order open until leaving cancels it.
 */
package com.obvenia.hot

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.couponslib.newOrder
import com.obvenia.couponslib.ui.choosecoupons.ChooseCouponsActivity
import com.obvenia.hot.main.FilmOrderActivity
import com.obvenia.hot.main.FilmOrderPayActivity
import com.obvenia.mine.confirmDialog
import com.obvenia.mine.idle
import com.obvenia.mine.lastToast
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import testutil.Screens
import testutil.waitUntil
import java.math.BigDecimal
import java.util.Locale

/** Chooses a way to pay in the pay popup on screen. */
fun payWith(id: Int) {
    // Lets the click that opened the popup settle, so latestPopupWindow is the pay popup and not
    // an earlier one.
    idle()
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
}

@RunWith(RobolectricTestRunner::class)
class FilmOrderTest {
    @get:Rule
    val screens = Screens()
    private lateinit var account: Account
    private lateinit var order: Order
    private lateinit var activity: FilmOrderActivity

    @Before
    fun setUp() {
        resetState()
        account = signIn()
        // The nearest cinema supplies the cinemaId "1" that the coupon chooser is started with.
        atCinema(1)
        order = newOrder(account)
        hostMainScreen(screens)
    }

    /** Opens the order through its route, as the booking does, and waits for its coupon. */
    private fun open(coupon: String) {
        MCRouterUtils.navigationActivity(MCRouterConstant.FILM_ORDER, hashMapOf("orderId" to order.tradeId, "filmId" to "1"))
        activity = screens.open(FilmOrderActivity::class.java, startedActivity(FilmOrderActivity::class.java)).get()
        // The coupon label is waited on as the sign that the order and its coupons have loaded.
        waitUntil { text(R.id.tvFOCoupon) == coupon }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun buy() {
        activity.findViewById<View>(R.id.btnFOBuy).performClick()
        // Runs the main looper so the buy request and its reply are handled before the test checks
        // results.
        idle()
    }

    @Test
    fun theBestCouponIsBoundAndAFreeOrderIsPaidBySystemPay() {
        // another coupon was bound on an earlier visit: the one bound now is the one paid with
        LocalServer.state.bind(order, account.coupons.first { it.name == "满30减10元" })
        // The free coupon takes the full 39.90 off and beats the 10 off, so 39.90 less 39.90
        // leaves 0.00 to pay.
        open("减39.90元")
        assertEquals(listOf("星河彼岸", "光影私人影院（国贸店）（1号厅）", "39.90", "0.00"),
            listOf(R.id.tvFOName, R.id.tvFOHallName, R.id.tvFOMoney1, R.id.tvFOMoney2).map { text(it) })
        assertEquals("新人免单券", order.couponName)
        // Matches a countdown between 10:00 and 19:59, so it is running and not near its end.
        waitUntil { text(R.id.tvFOCutDown).matches(Regex("1\\d:\\d\\d")) }
        buy()
        waitUntil { activity.isFinishing }
        // A zero total is paid without the pay popup, giving status 1 and the coupon pay type. The
        // result screen then opens with the order id.
        assertEquals(listOf(1, "优惠券抵扣"), listOf(order.status, order.payType))
        assertEquals(order.tradeId, startedActivity(FilmOrderPayActivity::class.java).getStringExtra("orderId"))
    }

    @Test
    fun aChosenCouponOrNoneRepricesTheOrderAndIsBound() {
        open("减39.90元")
        activity.findViewById<View>(R.id.vFOCoupon).performClick()
        val choose = startedForResult(activity)
        // Request code 1000 is the code the chooser's result comes back under; the chooser is
        // given the order and the cinema.
        assertEquals(listOf(1000, order.tradeId, "1"), listOf(choose.requestCode, choose.intent.getStringExtra("orderId"), choose.intent.getStringExtra("cinemaId")))
        val chooser = screens.open(ChooseCouponsActivity::class.java, choose.intent).get()
        val rows = chooser.findViewById<RecyclerView>(R.id.chooseCouponsRv)
        waitUntil { rows.childCount == 3 }
        rows.getChildAt(1).findViewById<View>(R.id.couponsBg).performClick()
        // The chooser's result is delivered by hand, because Robolectric does not pass results
        // between activities.
        shadowOf(activity).receiveResult(choose.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        waitUntil { order.couponName == "满30减10元" && text(R.id.tvFOCoupon) == "减10 元" }
        assertEquals("29.90", text(R.id.tvFOMoney2))
        // Result code 1001 with no data means no coupon: the page shows 39.90 at once, then clears
        // the coupon on the server.
        shadowOf(activity).receiveResult(choose.intent, 1001, null)
        assertEquals(listOf("不使用优惠券", "39.90"), listOf(text(R.id.tvFOCoupon), text(R.id.tvFOMoney2)))
        waitUntil { order.couponId == 0 }
    }

    @Test
    fun couponsArePricedWithAPointInALocaleWithDecimalCommas() {
        val locale = Locale.getDefault()
        // The default locale is process-wide, so it is restored in finally; otherwise later tests
        // would run under it.
        Locale.setDefault(Locale.GERMANY)
        try {
            open("减39.90元")
            assertEquals("0.00", text(R.id.tvFOMoney2))
            // With only the 10-off coupon left, reopening shows 39.90 less 10, formatted as 29.90
            // and not 29,90.
            account.coupons.removeAll { it.name != "满30减10元" }
            open("减10 元")
            assertEquals("29.90", text(R.id.tvFOMoney2))
            buy()
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun systemPayIsRefusedWhenTheOrderDoesNotComeToZero() {
        open("减39.90元")
        // the server takes less off for the bound coupon than the page shows
        order.couponMoney = BigDecimal.TEN
        buy()
        waitUntil { lastToast() == "订单还需支付29.90元，请选择其他支付方式" }
        assertEquals(0, order.status)
        assertFalse(activity.isFinishing)
        // No activity was started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun weChatAndAlipayLeaveTheOrderUnpaidAndLeavingCanCancelIt() {
        account.coupons.clear()
        open("暂无可用优惠券")
        assertFalse(activity.findViewById<View>(R.id.vFOCoupon).isEnabled)
        assertEquals("39.90", text(R.id.tvFOMoney2))
        for (way in listOf(R.id.vWechatPay, R.id.vAliPay)) {
            buy()
            payWith(way)
            waitUntil { lastToast() == "支付失败，请重试" }
            // Clears the toast so the next pass waits for a fresh failure message and not the one
            // from WeChat.
            ShadowToast.reset()
        }
        assertEquals(0, order.status)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // Leaving asks first; answering with the negative button cancels the order, which sets
        // status 2 and closes the screen.
        confirmDialog(positive = false)
        waitUntil { activity.isFinishing }
        assertEquals(2, order.status)
    }
}

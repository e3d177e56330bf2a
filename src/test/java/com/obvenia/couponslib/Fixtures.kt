package com.obvenia.couponslib

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.obvenia.common.entry.order.PayOrder
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubserver.orderJson
import java.math.BigDecimal
import java.time.Duration

/** An order of this account in the server's state (hall 101 of cinema 1, film 1), starting in an hour. */
fun newOrder(a: Account, money: String = "39.90", status: Int = 0, startIn: Long = 3600): Order {
    val st = LocalServer.state
    val now = st.now()
    val o = Order("T" + st.nextId(), a.userId, "1", 1, 101, now + startIn, now + startIn + 8700, now, now + 900, BigDecimal(money))
    o.status = status
    st.orders[o.tradeId] = o
    return o
}

/** The texts of the visible TextViews in this view tree. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The order as the server lists it, the PayOrder the screens hand on. */
fun payOrder(o: Order): PayOrder = Gson().fromJson(Gson().toJson(orderJson(LocalServer.state, o)), PayOrder::class.java)

/** Lets animations (refresh headers, popups) run their course. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/** Pulls up for the next page once the last load's animations have ended (the layout ignores it before). */
fun SmartRefreshLayout.loadMore() {
    settle()
    assertTrue(autoLoadMore())
    settle()
}

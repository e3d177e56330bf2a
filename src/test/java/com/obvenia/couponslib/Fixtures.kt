package com.obvenia.couponslib

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import stubserver.accountJson
import java.math.BigDecimal

/** Signs the seed's account in on the server and stores its AccountWrapper as the app does. */
fun signIn(mobile: String = "13900000001"): Account {
    val st = LocalServer.state
    val a = st.byMobile(mobile)!!
    val json = Gson().toJson(mapOf("code" to 1, "msg" to "登录成功", "timestamp" to "", "data" to accountJson(a, st.login(a))))
    SpHelper.userModel = Gson().fromJson(json, AccountWrapper::class.java)
    return a
}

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

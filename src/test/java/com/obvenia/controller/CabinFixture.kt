package com.obvenia.controller

import android.app.Application
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import testutil.waitUntil
import java.math.BigDecimal

/** Server-side set-up shared by the cabin tests: a signed-in user and orders for cinema 1. */
object CabinFixture {
    const val CINEMA = 1
    const val HALL = 101

    fun signIn(): Account {
        val st = LocalServer.state
        val a = st.byMobile("13900000001")!!
        SpHelper.userModel = Gson().fromJson("""{"code":1,"data":{"auth_token":"${st.login(a)}","user_id":"${a.userId}"}}""", AccountWrapper::class.java)
        return a
    }

    /** An order of [a] for [hall], [status] (1 paid), starting in [startsIn] seconds. */
    fun order(a: Account, status: Int = 1, hall: Int = HALL, startsIn: Long = 300): Order {
        val st = LocalServer.state
        val now = st.now()
        val o = Order("T${st.nextId()}", a.userId, "1", CINEMA, hall, now + startsIn, now + startsIn + 8400, now, now + 900, BigDecimal("39.90"))
        o.status = status
        st.orders[o.tradeId] = o
        return o
    }

    /** Requests run on the calling thread and timers on the returned clock, so polling goes tick by tick. */
    fun manualClock(): TestScheduler {
        val clock = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        return clock
    }

    /** The next started activity of [cls] (others started before it are skipped). */
    fun started(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitUntil { generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found!!
    }

    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.obvenia.common.R.id.message)?.text?.toString()
}

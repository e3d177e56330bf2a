package com.obvenia.controller

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import stubserver.Account
import stubserver.LocalServer
import stubserver.Order
import testutil.waitUntil
import java.math.BigDecimal

/** Server-side set-up shared by the cabin tests: a signed-in user and orders for cinema 1. */
object CabinFixture {
    const val CINEMA = 1
    const val HALL = 101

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
}

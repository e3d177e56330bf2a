/*
 * Tests the review screen AssessActivity against the stub server, each test starting from a reset
 * server and a newly signed-in account. A finished order is routed to "/order/assess", and its
 * four rating bars and text are posted as the order's evaluation. A review missing a score or its
 * text is refused. An order that already has an evaluation is shown read-only.
 */
package com.obvenia.order

import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.controller.CabinFixture.started
import com.obvenia.couponslib.newOrder
import com.obvenia.couponslib.payOrder
import com.obvenia.mine.signIn
import com.obvenia.mine.lastToast
import com.obvenia.order.main.AssessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.Account
import stubserver.Evaluation
import stubserver.LocalServer
import testutil.Screens
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class AssessTest {
    @get:Rule
    val screens = Screens()
    private lateinit var account: Account

    @Before
    fun setUp() {
        LocalServer.reset()
        account = signIn()
    }

    /**
     * Must follow a route call, since started() picks up the intent that navigation produced;
     * screens.open then builds the activity from that intent.
     */
    private fun opened(): AssessActivity = screens.open(AssessActivity::class.java, started(AssessActivity::class.java)).get()

    /**
     * Waits until the adapter is set and all four rows are laid out. The bars come back in row
     * order, which the first test reads as env, seat, light and sound.
     */
    private fun AssessActivity.bars(): List<RatingBar> {
        val rows = findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.adapter != null && rows.childCount == 4 }
        return (0 until 4).map { rows.getChildAt(it).findViewById<RatingBar>(R.id.ratingBar) }
    }

    private fun AssessActivity.publish() = findViewById<TextView>(R.id.toolbarEndTv).performClick()

    @Test
    fun aFinishedOrderIsReviewedWithItsScoresAndText() {
        val o = newOrder(account, status = 13, startIn = -20000)
        MCRouterUtils.navigationWithSerializable("/order/assess", "PayOrder", payOrder(o))
        val screen = opened()
        waitUntil { screen.findViewById<TextView>(R.id.tvMovieName).text == "星河彼岸" }
        // i + 2 gives 2, 3, 4 and 5, the scores expected back in that same order.
        screen.bars().forEachIndexed { i, bar -> bar.rating = i + 2f }
        screen.findViewById<EditText>(R.id.etContent).setText("座椅很舒服")
        screen.publish()
        waitUntil { screen.isFinishing }
        val e = o.evaluation!!
        assertEquals(listOf(2, 3, 4, 5, "座椅很舒服"), listOf(e.env, e.seat, e.light, e.sound, e.content))
    }

    @Test
    fun aReviewLacksTextOrAScoreIsRefused() {
        val o = newOrder(account, status = 13, startIn = -20000)
        MCRouterUtils.navigationWithSerializable("/order/assess", "PayOrder", payOrder(o))
        val screen = opened()
        val bars = screen.bars()
        bars.forEach { it.rating = 4f }
        screen.publish()
        assertEquals("请为每一项打分并填写评价内容", lastToast())
        // Clearing toasts keeps the first refusal from satisfying the second check.
        ShadowToast.reset()
        screen.findViewById<EditText>(R.id.etContent).setText("不错")
        // The text is present now, but the third score is back at 0, so this refusal can only come
        // from the missing score.
        bars[2].rating = 0f
        screen.publish()
        assertEquals("请为每一项打分并填写评价内容", lastToast())
        assertFalse(screen.isFinishing)
        assertNull(o.evaluation)
    }

    @Test
    fun aPostedReviewIsShownAndCannotBeChanged() {
        val o = newOrder(account, status = 13, startIn = -20000)
        o.evaluation = Evaluation(5, 4, 3, 2, "灯光稍暗")
        // as a message about the order opens it: by its id
        MCRouterUtils.navigationActivity("/order/assess", hashMapOf<String, Any>("order_id" to o.tradeId))
        val screen = opened()
        waitUntil { screen.findViewById<EditText>(R.id.etContent).text.toString() == "灯光稍暗" }
        val bars = screen.bars()
        assertEquals(listOf(5f, 4f, 3f, 2f), bars.map { it.rating })
        // A stored evaluation makes every bar indicator-only, disables the text field and leaves
        // the toolbar action label blank.
        assertTrue(bars.all { it.isIndicator })
        assertFalse(screen.findViewById<EditText>(R.id.etContent).isEnabled)
        assertEquals("", screen.findViewById<TextView>(R.id.toolbarEndTv).text.toString())
    }
}

/*
 * Exercises the notice screens against data that LocalServer holds on the signed-in account.
 * Server-side changes are checked on that Account object. On the message list, the tests delete a
 * row and mark everything read through the toolbar action and a confirm dialog. They load the
 * system and recommend lists, check that a recommend notice is marked read and then opens
 * BrowserActivity, and cover the push switches and clear-all. Two loop tests run one check over
 * all three list screens: a refresh after the server list is emptied must leave no rows, and a
 * pull-up before any page has arrived must not close the screen.
 */
package com.obvenia.mine

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.couponslib.loadMore
import com.obvenia.couponslib.settle
import com.obvenia.mine.main.BrowserActivity
import com.obvenia.mine.notice.NoticeActivity
import com.obvenia.mine.notice.RecommendNoticeActivity
import com.obvenia.mine.notice.SetNoticeActivity
import com.obvenia.mine.notice.SystemNoticeActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    @Before
    fun setUp() = resetState()

    /**
     * Throws if the row at this position isn't laid out.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun messageListDeletesAndMarksAllNoticesRead() {
        val account = signIn()
        val activity = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }
        // The id is read before deleting, since the removed message leaves account.messages.
        val first = account.messages[0].id
        row(list, 0).findViewById<View>(R.id.tvDelete).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(account.messages.none { it.id == first })

        // The toolbar's end view is the mark-all-read action; idle lets its dialog appear before
        // confirmDialog looks for it.
        activity.findViewById<DefaultToolbar>(R.id.toolbar).endView!!.performClick()
        idle()
        confirmDialog()
        // Both system and recommend notices must end up read.
        waitUntil { (account.systemNotices + account.recommendNotices).all { it.read } }
    }

    @Test
    fun systemNoticesListAndRecommendNoticeIsMarkedReadThenOpened() {
        val account = signIn()
        val system = Robolectric.buildActivity(SystemNoticeActivity::class.java).setup().get()
        waitUntil { system.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }

        val recommend = Robolectric.buildActivity(RecommendNoticeActivity::class.java).setup().get()
        val list = recommend.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 3 }
        // Row 1 starts unread, shown by its red dot.
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.vRNRed).visibility)
        row(list, 1).performClick()
        // The tap marks the notice read on the server; the dot hiding and the browser start
        // follow.
        waitUntil { account.recommendNotices[1].read }
        waitUntil { row(list, 1).findViewById<View>(R.id.vRNRed).visibility == View.GONE }
        // The URL is BASE_URL plus the notice's relative page path.
        assertEquals(ObveNiaConstants.BASE_URL + "pages/shop.html", startedActivity(BrowserActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun pushSwitchesAndClearingAllNotices() {
        val account = signIn()
        val activity = Robolectric.buildActivity(SetNoticeActivity::class.java).setup().get()
        val system = activity.findViewById<CompoundButton>(R.id.sSystem)
        // Waits for the switch to become enabled before its checked state is read.
        waitUntil { system.isEnabled }
        assertTrue(system.isChecked)
        system.performClick()
        // Turning system push off stores 0, while recommend push stays at 1.
        waitUntil { account.pushSystem == 0 }
        assertEquals(1, account.pushRecommend)

        activity.findViewById<View>(R.id.tvClearNotice).performClick()
        idle()
        confirmDialog()
        // Clear-all empties both the system and the recommend notices.
        waitUntil { account.systemNotices.isEmpty() && account.recommendNotices.isEmpty() }
    }

    /**
     * Kept in the same order as the lists in the refresh test; zip pairs them by position, so
     * reordering one side alone would check the wrong list.
     */
    private val screens: List<Class<out Activity>> = listOf(NoticeActivity::class.java, SystemNoticeActivity::class.java, RecommendNoticeActivity::class.java)

    private fun refreshLayout(activity: Activity) = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    @Test
    fun aRefreshThatFindsNothingLeavesNoStaleRows() {
        val account = signIn()
        val lists: List<MutableList<*>> = listOf(account.messages, account.systemNotices, account.recommendNotices)
        for ((screen, notices) in screens.zip(lists)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil { list.adapter!!.itemCount > 0 }
            // The server data is cleared directly, so only a refresh can show the change.
            notices.clear()
            settle()
            // autoRefresh returns true when it starts a refresh; asserting it makes sure the
            // refresh wasn't skipped.
            assertTrue(refreshLayout(activity).autoRefresh())
            settle()
            waitUntil { list.adapter!!.itemCount == 0 }
            // No view holder is left at position 0, so no stale row survives the empty result.
            assertNull(list.findViewHolderForAdapterPosition(0))
        }
    }

    @Test
    fun pullingUpBeforeAnyPageArrivedKeepsTheScreenOpen() {
        signIn()
        for (screen in screens) {
            val activity = unreachable { Robolectric.buildActivity(screen).setup().get() } // the first page never arrives
            refreshLayout(activity).loadMore()
            // Load-more with no first page must leave the screen open.
            assertFalse(activity.isFinishing)
        }
    }
}

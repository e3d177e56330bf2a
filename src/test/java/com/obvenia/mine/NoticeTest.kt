package com.obvenia.mine

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.mine.main.BrowserActivity
import com.obvenia.mine.notice.NoticeActivity
import com.obvenia.mine.notice.RecommendNoticeActivity
import com.obvenia.mine.notice.SetNoticeActivity
import com.obvenia.mine.notice.SystemNoticeActivity
import org.junit.Assert.assertEquals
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

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun messageListDeletesAndMarksAllNoticesRead() {
        val account = signIn()
        val activity = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }
        val first = account.messages[0].id
        row(list, 0).findViewById<View>(R.id.tvDelete).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(account.messages.none { it.id == first })

        activity.findViewById<DefaultToolbar>(R.id.toolbar).endView!!.performClick()
        idle()
        confirmDialog()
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
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.vRNRed).visibility)
        row(list, 1).performClick()
        waitUntil { account.recommendNotices[1].read }
        waitUntil { row(list, 1).findViewById<View>(R.id.vRNRed).visibility == View.GONE }
        assertEquals(ObveNiaConstants.BASE_URL + "pages/shop.html", startedActivity(BrowserActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun pushSwitchesAndClearingAllNotices() {
        val account = signIn()
        val activity = Robolectric.buildActivity(SetNoticeActivity::class.java).setup().get()
        val system = activity.findViewById<CompoundButton>(R.id.sSystem)
        waitUntil { system.isEnabled }
        assertTrue(system.isChecked)
        system.performClick()
        waitUntil { account.pushSystem == 0 }
        assertEquals(1, account.pushRecommend)

        activity.findViewById<View>(R.id.tvClearNotice).performClick()
        idle()
        confirmDialog()
        waitUntil { account.systemNotices.isEmpty() && account.recommendNotices.isEmpty() }
    }
}

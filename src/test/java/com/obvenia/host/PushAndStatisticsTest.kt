/*
 * Tests the push receiver, click statistics and the two wxapi entry activities. The test object
 * itself subscribes to the event bus and records each MCEvent it receives, and it is unregistered
 * after every test. push hands MyReceiver an Intent carrying the push library's action and JSON
 * extra. That JSON is built by message from an action id, a notification type and optional
 * content.
 */
package com.obvenia.host

import android.app.Activity
import android.content.Intent
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.host.jpush.MyReceiver
import com.obvenia.mine.notice.RecommendNoticeActivity
import com.obvenia.mine.notice.SystemNoticeActivity
import com.obvenia.mine.resetState
import com.obvenia.mine.startedActivity
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class PushAndStatisticsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = ArrayList<MCEvent<*>>()

    @Subscribe
    fun onEvent(event: MCEvent<*>) {
        events += event
    }

    @After
    fun tearDown() = EventBusHelper.unRegister(this)

    private fun push(action: String, message: String) = MyReceiver().onReceive(app,
        Intent("cn.jpush.android.intent.$action").putExtra("cn.jpush.android.EXTRA", message))

    private fun message(action: Int, type: Int, content: String = "") =
        """{"actionContent":"$content","after_action_id":$action,"notification_type":$type,"title":"t"}"""

    @Test
    fun aReceivedPushIsAnnouncedAndAnOpenedOneRoutesByItsType() {
        EventBusHelper.register(this)
        // A received notification posts exactly one event, with code 120.
        push("NOTIFICATION_RECEIVED", message(0, 1))
        assertEquals(120, events.single().code)

        // Opened notifications with after_action_id 0 are routed by notification_type: type 1
        // opens recommend notices and type 2 opens system notices.
        push("NOTIFICATION_OPENED", message(0, 1))
        startedActivity(RecommendNoticeActivity::class.java)
        push("NOTIFICATION_OPENED", message(0, 2))
        startedActivity(SystemNoticeActivity::class.java)
        // after_action_id 5 with content "2" posts code 110 carrying 1, the same tab-select code
        // the main screen handles.
        push("NOTIFICATION_OPENED", message(5, 0, "2"))
        assertEquals(110 to 1, events.last().let { it.code to it.data })
    }

    @Test
    fun aWovenClickReachesTheServersStatistics() {
        resetState()
        // The click's id comes back as the id of the first element in the click array of the
        // latest statistics payload.
        StatisticalMethod.clickEvent(ClickEvent("page?id=7", "banner"))
        waitUntil { LocalServer.state.statistics.isNotEmpty() }
        assertEquals("page?id=7", LocalServer.state.statistics.last().asJsonObject["click"].asJsonArray[0].asJsonObject["id"].asString)
    }

    @Test
    fun weChatReturnsToThePairUnderTheAppsIdWhichClosesOnTheStandIns() {
        // Each entry activity must be declared under the app's package, and must be finishing
        // right after setup.
        for (name in listOf("WXEntryActivity", "WXPayEntryActivity")) {
            val intent = Intent().setClassName(app, "${app.packageName}.wxapi.$name")
            assertNotNull(app.packageManager.resolveActivity(intent, 0))
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            assertTrue(Robolectric.buildActivity(type, intent).setup().get().isFinishing)
        }
    }
}

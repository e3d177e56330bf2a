/*
 * Robolectric tests of the cabin control tab and of the light and air-conditioner screens, run
 * against the local server's device for hall 101. Before each test the server is reset, a user
 * signs in, an order with status 11 is created, and its tradeId is stored as the user's trade. The
 * tab is added hidden and then shown, as the main screen does. Helpers read texts, fetch list rows
 * after idling the main looper, and drag the volume bar through the fragment's own seek listener.
 * The RxJava plugins are reset after each test, because one test swaps in a manual clock.
 */
package com.obvenia.controller

import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.controller.CabinFixture.started
import com.obvenia.controller.main.AirConditionerActivity
import com.obvenia.controller.main.ControlLightActivity
import com.obvenia.controller.main.ControllerV2Fragment
import com.obvenia.mine.lastToast
import com.obvenia.mine.signIn
import com.obvenia.upgrade.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubserver.LocalServer
import stubserver.Order
import testutil.waitUntil
import java.util.concurrent.TimeUnit
import com.obvenia.common.R as CR

@RunWith(RobolectricTestRunner::class)
class ControllerTest {
    private lateinit var order: Order
    private lateinit var host: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so each read takes the device from the server state as
     * it is after reset.
     */
    private val device get() = LocalServer.state.devices.getValue(CabinFixture.HALL)

    @Before
    fun setUp() {
        // The reset comes first, so the order and the device start from the seed.
        LocalServer.reset()
        order = CabinFixture.order(signIn(), status = 11)
        // The order's tradeId becomes the current trade, which the tab needs in order to show its
        // controls.
        SpHelper.userTradeId = order.tradeId
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** The control tab as the main screen shows it: added hidden, then shown; waits for its first state. */
    private fun controlTab(waitForState: Boolean = true): ControllerV2Fragment {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = MCRouterUtils.getFragment(MCRouterConstant.MAIN_TAB_CONTROL_NEW) as ControllerV2Fragment
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).hide(tab).commitNow()
        host.get().supportFragmentManager.beginTransaction().show(tab).commitNow()
        // The tab has loaded once its volume text equals the device's volume.
        if (waitForState) waitUntil { tab.text(R.id.tvCVolumeValue) == device.volume.toString() }
        return tab
    }

    private fun ControllerV2Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun ControllerV2Fragment.row(i: Int): View {
        // Idling lets pending adapter updates bind before the holder is looked up.
        ShadowLooper.idleMainLooper()
        return requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun ControllerV2Fragment.drag(to: Int) {
        val bar = requireView().findViewById<SeekBar>(R.id.mControlVolumeSeekBar)
        // Calling the listener methods directly, as a touch would, makes the fragment act on the
        // released value.
        onStartTrackingTouch(bar)
        bar.progress = to
        onStopTrackingTouch(bar)
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun android.app.Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun android.app.Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun controlTabShowsTheCabinAndSnapsTheVolume() {
        device.apply { topOn = "1"; acOn = 1; acMode = 2; acTemp = 24; volume = 40 }
        val tab = controlTab()
        assertEquals(listOf("已开启", "已关闭", "制热 24℃"), (0..2).map { tab.row(it).findViewById<TextView>(R.id.tvCInfo).text.toString() })

        // Releasing at 99 is stored as 100 on the device, and releasing at 7 below as 0, which the
        // tab then shows.
        tab.drag(99)
        waitUntil { device.volume == 100 }
        tab.drag(7)
        waitUntil { device.volume == 0 }
        assertEquals("0", tab.text(R.id.tvCVolumeValue))
        device.volume = 45 // changed at the cabin: the tab reads it when shown again
        // Hiding and showing the tab again makes it read the device state.
        host.get().supportFragmentManager.beginTransaction().hide(tab).commitNow()
        host.get().supportFragmentManager.beginTransaction().show(tab).commitNow()
        waitUntil { tab.text(R.id.tvCVolumeValue) == "45" }
    }

    @Test
    fun lightsSwitchAndChangeColourOnTheDevice() {
        val tab = controlTab()
        tab.row(0).performClick()
        // Robolectric doesn't launch the started activity, so the intent the tab sent is used to
        // build it here.
        val light = Robolectric.buildActivity(ControlLightActivity::class.java, started(ControlLightActivity::class.java)).setup().get()
        val switch = light.findViewById<Switch>(R.id.switchLight)
        // The light starts off, so the switch is unchecked.
        assertFalse(switch.isChecked)
        switch.performClick()
        waitUntil { device.topOn == "1" }

        fun colour(i: Int) = light.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView
        colour(4).performClick() // cyan
        waitUntil { device.topRgb == "#00b4b4" }
        // The chosen colour's label turns white once the device has taken that colour.
        waitUntil { colour(4).findViewById<TextView>(R.id.tvILName).currentTextColor == light.getColor(CR.color.white) }

        // back on the tab, it reads the device again
        light.finish()
        // Pausing and resuming the host makes the tab read the device again, and row 0 shows the
        // light as open.
        host.pause().resume()
        waitUntil { tab.row(0).findViewById<TextView>(R.id.tvCInfo).text == light.getString(R.string.mr_open) }
    }

    @Test
    fun airConditionerFollowsItsControls() {
        val tab = controlTab()
        tab.row(2).performClick()
        val ac = Robolectric.buildActivity(AirConditionerActivity::class.java, started(AirConditionerActivity::class.java)).setup().get()
        // The screen shows 26 before anything is changed.
        assertEquals("26", ac.text(R.id.tvACTemperature))
        // Switching on is done once vACOpen shows, and the device then reports acOn 1.
        ac.click(R.id.ivACSwitch)
        waitUntil { ac.shown(R.id.vACOpen) }
        assertEquals(1, device.acOn)

        ac.click(R.id.ivACModeHot)
        // Once mode 2 is set, the hot-mode button loses its click listener, so the current mode
        // can't be picked again.
        waitUntil { device.acMode == 2 && !ac.findViewById<View>(R.id.ivACModeHot).hasOnClickListeners() }
        // One step up takes 26 to 27, both on screen and on the device.
        ac.click(R.id.ivACSwitchUp)
        waitUntil { ac.text(R.id.tvACOnTemperature) == "27" }
        assertEquals(27, device.acTemp)
        // Strong wind is stored as acWind 2.
        ac.click(R.id.ivACWindStrong)
        waitUntil { ac.text(R.id.tvACWind) == "风速：高速" }
        assertEquals(2, device.acWind)
    }

    @Test
    fun switchPollingGivesUpAfterEightReports() {
        // I/O work runs on the calling thread and timers run on this clock, so polls happen only
        // when the clock is advanced.
        val clock = CabinFixture.manualClock()
        controlTab().row(2).performClick()
        val ac = Robolectric.buildActivity(AirConditionerActivity::class.java, started(AirConditionerActivity::class.java)).setup().get()
        ac.click(R.id.ivACSwitch)
        ShadowLooper.idleMainLooper()
        // The device is set back to off after the switch command, so every poll finds the unit
        // still off.
        device.acOn = 0 // the unit does not follow
        // triggerActions runs the poll that is due at once, which gives the first report.
        clock.triggerActions()
        ShadowLooper.idleMainLooper()
        // Six more seconds bring seven reports, still short of the limit, so no toast appears yet.
        repeat(6) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            ShadowLooper.idleMainLooper()
        }
        assertNull(lastToast())
        // The eighth report makes polling give up: the failure toast shows and the screen returns
        // to its closed view.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("切换失败，请稍后重试", lastToast())
        assertTrue(ac.shown(R.id.vACClose))
    }

    @Test
    fun withoutAUsableTradeTheControlsClose() {
        // With no stored trade, the tab shows its no-permission view and the wait for device state
        // is skipped.
        SpHelper.userTradeId = ""
        var tab = controlTab(waitForState = false)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.tvNoPermission).visibility)

        SpHelper.userTradeId = order.tradeId
        tab = controlTab()
        order.status = 3 // refunded while in the cabin: the command is refused
        // The drag sends a volume command, the server refuses it for the refunded order, and the
        // control_over dialog appears.
        tab.drag(50)
        // dialog waits for the control_over fragment's view and returns it, so each call sees the
        // dialog as it is now.
        fun dialog(): View {
            waitUntil { host.get().supportFragmentManager.findFragmentByTag("control_over")?.view != null }
            return (host.get().supportFragmentManager.findFragmentByTag("control_over") as SubscribeDialogFragment).requireView()
        }
        var dialog = dialog()
        assertEquals("网络异常，请重新获取", dialog.findViewById<TextView>(CR.id.successTv).text)
        dialog.findViewById<View>(CR.id.confirm).performClick() // fetch again: the order is over
        // The second fetch finds the order over, and the dialog text changes to mr_no_device.
        waitUntil { dialog().findViewById<TextView>(CR.id.successTv).text == tab.getString(R.string.mr_no_device) }
        dialog = dialog()
        // Cancel is hidden, so confirm is the only way out.
        assertEquals(View.GONE, dialog.findViewById<View>(CR.id.cancel).visibility)
        dialog.findViewById<View>(CR.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming ends control: the no-permission view shows and the stored trade id is
        // cleared.
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.tvNoPermission).visibility)
        assertEquals("", SpHelper.userTradeId)
    }
}

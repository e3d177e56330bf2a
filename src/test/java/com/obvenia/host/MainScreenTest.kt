/*
 * Robolectric tests of the main screen cover its five bottom tabs and the sign-in and hall checks
 * in front of the controller and order tabs. They also cover scan results returned to it,
 * event-bus events that switch tabs, and the double-back exit. Each test resets shared state and
 * opens MainActivity through the Screens rule. The helpers list the fragments in the tab container
 * and filter the visible ones. They also select a tab and then idle, so the switch is applied
 * before anything is asserted.
 */
package com.obvenia.host

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivonia.richtpl.ui.RichTplFragment
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.controller.main.ControllerV2Fragment
import com.obvenia.home.main.HomeFragment
import com.obvenia.hot.atCinema
import com.obvenia.mine.MineFragment
import com.obvenia.mine.idle
import com.obvenia.mine.lastToast
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mrequestcabin.MRCabinCodeActivity
import com.obvenia.mrequestcabin.entry.ScanControllEntry
import com.obvenia.order.main.OrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.LocalServer
import testutil.Screens
import testutil.stoppingExit
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val screens = Screens()
    private lateinit var main: MainActivity
    private val tabs get() = main.findViewById<BottomNavigationView>(R.id.appMainTab)

    @Before
    fun setUp() {
        resetState()
        main = screens.open(MainActivity::class.java).get()
    }

    /**
     * Fragments are matched by their container id, so dialogs and other fragments the activity
     * holds are left out.
     */
    private fun tabFragments() = main.supportFragmentManager.fragments.filter { it.id == R.id.appMainFl }
    private fun shown() = tabFragments().filter { it.isVisible }.map { it.javaClass }

    private fun select(id: Int) {
        tabs.selectedItemId = id
        idle()
    }

    @Test
    fun theFiveTabsComeFromTheirRoutesAndControllerAndOrdersNeedSignIn() {
        // All five tab fragments exist from the start in bottom-bar order, yet only home is
        // visible.
        assertEquals(listOf(HomeFragment::class.java, RichTplFragment::class.java, ControllerV2Fragment::class.java,
            OrderFragment::class.java, MineFragment::class.java), tabFragments().map { it.javaClass })
        assertEquals(listOf(HomeFragment::class.java), shown())
        // Selecting orders while signed out opens sign-in and leaves home shown.
        select(R.id.app_tab_order)
        startedActivity(SignInActivity::class.java)
        assertEquals(listOf(HomeFragment::class.java), shown())

        signIn()
        // Once signed in but with no trade id, the controller tab is refused with a toast and the
        // selection falls back to home; setting userTradeId then lets it open.
        select(R.id.app_tab_ctl)
        assertEquals(main.getString(R.string.m_nor_hall), lastToast())
        assertEquals(R.id.app_tab_home, tabs.selectedItemId)
        SpHelper.userTradeId = "T1"
        select(R.id.app_tab_ctl)
        assertEquals(listOf(ControllerV2Fragment::class.java), shown())
        select(R.id.app_tab_order)
        assertEquals(listOf(OrderFragment::class.java), shown())
    }

    @Test
    fun aScanNeedsCinemaAndHallAndAnotherCinemaIsConfirmedBeforeTheHotTab() {
        val scanner = Intent(main, MRCabinCodeActivity::class.java)
        main.startActivityForResult(scanner, 1)
        // This feeds a result back as if the scanner had returned it, with the code as resultCode
        // and the scanned text under the result extra.
        val scan = { code: Int, result: String -> shadowOf(main).receiveResult(scanner, code, Intent().putExtra("result", result)) }
        // Code 100 with no hall_id, and code 200 with an empty cinema_id, both end in the same
        // invalid-code toast.
        scan(100, "https://x/?cinema_id=1")
        assertEquals(main.getString(R.string.nor_qrcode), lastToast())
        scan(200, "https://x/?cinema_id=&hall_id=101")
        assertEquals(main.getString(R.string.nor_qrcode), lastToast())

        // With cinema 1 chosen, a code for cinema 2 and hall 201 stores the hall and switches
        // nearbyCinema to 2 at once. After the dialog is confirmed the hot tab is selected, while
        // insureCinema still reads "1".
        atCinema(1)
        scan(200, "https://x/?cinema_id=2&hall_id=201")
        waitUntil { SpHelper.appointHallId == 201 }
        assertEquals(2, SpHelper.nearbyCinema!!.id)
        main.supportFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById<android.view.View>(R.id.confirm).performClick()
        assertEquals(listOf(R.id.app_tab_hot, "1"), listOf(tabs.selectedItemId, SpHelper.insureCinema))
    }

    /** Records the result of the screen it opens. */
    class Asking : Fragment() {
        /**
         * This stays null until onActivityResult runs, so the assertion also shows that the result
         * was delivered.
         */
        var result: Int? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = resultCode
        }
    }

    @Test
    fun aCancelledResultWithoutDataReachesTheFragmentThatAskedForIt() {
        val asking = Asking()
        main.supportFragmentManager.beginTransaction().add(asking, "asking").commitNow()
        val intent = Intent(main, SignInActivity::class.java)
        // The fragment makes the request, but the result arrives through the activity shadow with
        // null data, and it is expected to be routed to the fragment.
        asking.startActivityForResult(intent, 7)
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_CANCELED, asking.result)
    }

    @Test
    fun eventsSelectATabAndStoreTheScannedHallAndTheTimeOnATabIsReported() {
        // Real time passes on the home tab before it is left, giving a span to report.
        Thread.sleep(1000)
        // Code 110 with data 4 selects the tab at index 4, which is Mine in the bar's order.
        EventBusHelper.sendEvent(MCEvent(110, 4))
        idle()
        assertEquals(listOf(MineFragment::class.java), shown())
        StatisticalMethod.clickEvent(ClickEvent("1", "tab"))
        // The test waits until a statistics payload on the server contains an index_stop_time key.
        waitUntil { LocalServer.state.statistics.any { it.toString().contains("\"index_stop_time\"") } }
        // Code 111 carries a scan entry; its hall "102" is stored as the number 102 and the hot
        // tab is selected.
        EventBusHelper.sendEvent(MCEvent(111, ScanControllEntry(1, "102", "T9")))
        idle()
        assertEquals(listOf(R.id.app_tab_hot, 102), listOf(tabs.selectedItemId, SpHelper.appointHallId))
    }

    @Test
    fun backTwiceWithinTwoSecondsReportsTheUseTimeAndExits() {
        // Setting the start 5000 ms in the past gives the reported use_time a span to cover.
        SpHelper.useStartTime = System.currentTimeMillis() - 5000
        val back = { main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        // The first back press is consumed and only shows the exit toast.
        assertTrue(back())
        assertEquals(main.getString(R.string.app_exit, main.getString(R.string.app_name)), lastToast())
        back()
        // A second press within two seconds ends with exit status 0, as returned by stoppingExit.
        assertEquals(0, stoppingExit { asked -> waitUntil { asked() != null } })
        assertTrue(LocalServer.state.statistics.any { it.toString().contains("use_time") })
    }
}

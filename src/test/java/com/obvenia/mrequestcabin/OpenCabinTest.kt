/*
 * Drives the cabin-entry flow under Robolectric against the local stub server. A
 * ScanIntoCabinActivity host starts MRCabinCodeActivity for a result, and the scanner checks the
 * code typed into its fragment and returns it. The host then sends the door request, and
 * OpenCabinActivity shows the lock state. setUp resets the server and then registers the test
 * instance on the default EventBus, so each MCEvent posted during a test lands in events. tearDown
 * unregisters it and resets RxJavaPlugins, so subscriptions and RxJava hooks do not carry into the
 * next test.
 */
package com.obvenia.mrequestcabin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.HttpRequestHelper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.pay.ScanIntoCabinActivity
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.controller.CabinFixture
import com.obvenia.controller.CabinFixture.started
import com.obvenia.mine.lastToast
import com.obvenia.mine.signIn
import com.obvenia.mrequestcabin.entry.ScanControllEntry
import com.obvenia.upgrade.UpdateActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.LocalServer
import stubserver.SeedQrcode
import testutil.waitUntil
import java.util.concurrent.TimeUnit
import com.obvenia.common.R as CR

/** Stands for the app's ScanIntoCabinActivity screens (order detail and order payment, other packages). */
class ScanHost : ScanIntoCabinActivity() {
    /**
     * Borrows a layout from the upgrade module, returns no loading view and sets up nothing, so
     * the base class alone decides what openCabin and a scan result do here.
     */
    override fun getLayoutId() = com.obvenia.upgrade.R.layout.activity_update
    override fun getLoadingView(): MCLoadStateView? = null
    override fun initView() {}
}

@RunWith(RobolectricTestRunner::class)
class OpenCabinTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled only by onEvent. JUnit makes a fresh instance per test, so the list starts empty and
     * holds just the events posted after setUp registered this instance.
     */
    private val events = ArrayList<MCEvent<*>>()

    @Subscribe
    fun onEvent(e: MCEvent<*>) {
        events += e
    }

    @Before
    fun setUp() {
        LocalServer.reset()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistering keeps the bus from delivering later tests' events to this finished
        // instance, and RxJavaPlugins.reset clears any hooks a test installed.
        EventBus.getDefault().unregister(this)
        RxJavaPlugins.reset()
    }

    /**
     * Grants CAMERA before building, so the activity skips its permission request and adds its
     * scanner fragment to mCabinFl. Passing the host's for-result intent lets the scanner's result
     * be fed back to that host.
     */
    private fun scanner(intent: Intent? = null): MRCabinCodeActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MRCabinCodeActivity::class.java, intent ?: Intent(app, MRCabinCodeActivity::class.java)).setup().get()
    }

    /** Types the code into the stand-in scanner and presses its button. */
    private fun MRCabinCodeActivity.scan(code: String) {
        // Assumes the fragment's root is a ViewGroup holding an EditText at child 0 and a Button
        // at child 1. The !! throws when no fragment was added, as for a signed-out user or a
        // denied camera.
        val view = supportFragmentManager.findFragmentById(R.id.mCabinFl)!!.requireView() as android.view.ViewGroup
        (view.getChildAt(0) as EditText).setText(code)
        (view.getChildAt(1) as Button).performClick()
    }

    @Test
    fun scanningTheHallCodeOpensTheDoorAndKeepsTheTrade() {
        val order = CabinFixture.order(signIn())
        val host = Robolectric.buildActivity(ScanHost::class.java).setup().get()
        // openCabin starts the scanner for a result. The captured request supplies both the intent
        // the scanner is built with and the intent that receiveResult answers.
        host.openCabin()
        val request = shadowOf(host).nextStartedActivityForResult
        val scanner = scanner(request.intent)
        scanner.scan("https://app.api.scan-one.example/door?cinema_id=1&hall_id=101")
        assertTrue(scanner.isFinishing)
        // Hands the scanner's result code and intent back to the host as if the scanner had
        // returned. The host then starts OpenCabinActivity with hall_id 101 taken from the scanned
        // code.
        shadowOf(host).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        val open = started(OpenCabinActivity::class.java)
        assertEquals("101", open.getStringExtra("hall_id"))
        assertEquals(order.tradeId, open.getStringExtra("trade_id"))
        // The door request has already moved the stub order to status 11 before OpenCabinActivity
        // is built.
        assertEquals(11, order.status)
        val cabin = Robolectric.buildActivity(OpenCabinActivity::class.java, open).setup().get()
        // After the cabin screen finishes on its own, the lock view is visible and SpHelper holds
        // the trade id and the into-cabin flag. single() also requires exactly one code-111 event,
        // failing on none or on duplicates.
        waitUntil { cabin.isFinishing }
        assertEquals(View.VISIBLE, cabin.findViewById<View>(R.id.closeLock).visibility)
        assertEquals(order.tradeId, SpHelper.userTradeId)
        assertTrue(SpHelper.initIntoCabin)
        assertEquals(ScanControllEntry(2, "101", order.tradeId), events.single { it.code == 111 }.data)
    }

    @Test
    fun scannerNeedsASignedInUserAndTheCamera() {
        val signedOut = Robolectric.buildActivity(MRCabinCodeActivity::class.java).setup().get()
        assertTrue(signedOut.isFinishing)
        assertNull(signedOut.supportFragmentManager.findFragmentById(R.id.mCabinFl))

        signIn()
        val denied = Robolectric.buildActivity(MRCabinCodeActivity::class.java).setup().get()
        // No grant was made here, so the activity asks for CAMERA. The test answers with a denial
        // by calling onRequestPermissionsResult itself, which brings up the permission_photo
        // dialog and still adds no fragment.
        val asked = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.permission_photo), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertNull(denied.supportFragmentManager.findFragmentById(R.id.mCabinFl))
    }

    @Test
    fun scannedCodesAreCheckedBeforeTheDoor() {
        signIn()
        var scanner = scanner()
        // The host example.org differs from the scan-one host of the accepted code, so the scanner
        // cancels and shows the nor_qrcode toast.
        scanner.scan("https://example.org/door?cinema_id=1&hall_id=101")
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).resultCode)
        assertEquals(app.getString(R.string.nor_qrcode), lastToast())

        scanner = scanner()
        scanner.scan(" ")
        // A blank code is not refused: it returns -1, which is Activity.RESULT_OK, with
        // result_type 2.
        assertEquals(-1, shadowOf(scanner).resultCode)
        assertEquals(2, shadowOf(scanner).resultIntent.getIntExtra("result_type", 0))

        // an activity code opens what the server names for it
        (LocalServer.state.seed.qrcode_activities as MutableList<SeedQrcode>) += SeedQrcode("9001", MCRouterConstant.UPD_APP)
        scanner = scanner()
        // The code is hosted on scan-two with activity_id 9001, which the seed entry added above
        // routes to UPD_APP, so UpdateActivity starts and the scanner finishes.
        scanner.scan("https://app.api.scan-two.example/a?activity_id=9001")
        started(UpdateActivity::class.java)
        assertTrue(scanner.isFinishing)

        // a hall code without its hall: no door request
        val host = Robolectric.buildActivity(ScanHost::class.java).setup().get()
        host.openCabin()
        val request = shadowOf(host).nextStartedActivityForResult
        // The host is answered directly, without a scanner run, with result code 100 and a code
        // that has cinema_id but no hall_id; this ends in the common_err_zxing toast.
        shadowOf(host).receiveResult(request.intent, 100, Intent().putExtra("result", "https://app.api.scan-one.example/door?cinema_id=1"))
        assertEquals(app.getString(CR.string.common_err_zxing), lastToast())
    }

    @Test
    fun doorErrorsShowTheirDialogs() {
        val user = signIn()
        val host = Robolectric.buildActivity(ScanHost::class.java).setup().get()
        // Records the newest popup first and then waits for a different one by identity. The
        // previous call's popup stays the latest until a new one appears, and would otherwise
        // satisfy the wait at once.
        fun open(hall: Int): View {
            val before = shadowOf(app).latestPopupWindow
            HttpRequestHelper.openDoor(host, host, hashMapOf("cinema_id" to "1", "hall_id" to "$hall"))
            waitUntil { shadowOf(app).latestPopupWindow.let { it != null && it !== before } }
            return shadowOf(app).latestPopupWindow.contentView
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

        var popup = open(999) // 9: unknown hall
        assertEquals("未能识别该影厅，请联系店员", popup.text(CR.id.orderDialogMessage))
        assertTrue(popup.shown(CR.id.orderDialogDismiss))
        popup = open(101) // 0: no order here, offers to book
        assertTrue(popup.text(CR.id.orderDialogMessage).endsWith("是否立即预订？"))
        assertEquals(app.getString(CR.string.to_book), popup.text(CR.id.orderDialogOk))
        assertFalse(popup.shown(CR.id.orderDialogDismiss))

        // Each case clears the stub orders before creating the next one, so the order made for it
        // is the only one the door request can find.
        val orders = LocalServer.state.orders
        CabinFixture.order(user, status = 0) // 4: unpaid
        assertEquals("您有未支付的订单，请先完成支付", open(101).text(CR.id.orderDialogMessage))
        orders.clear()
        CabinFixture.order(user, hall = 102) // 2: another hall
        assertTrue(open(101).text(CR.id.orderDialogMessage).startsWith("您预订的是2号厅"))
        orders.clear()
        CabinFixture.order(user, status = 3) // 3: refunded
        assertEquals("该订单已结束或已退款", open(101).text(CR.id.orderDialogMessage))
        orders.clear()
        CabinFixture.order(user, startsIn = 7200) // 5: too early, 110 minutes to wait
        popup = open(101)
        // startsIn 7200 s is 120 minutes. The popup counts 110 of them, split into 1 hour and 50
        // minutes across the two fields.
        assertEquals("1", popup.text(CR.id.tvFilmTimeHour))
        assertEquals("50", popup.text(CR.id.tvFilmTimeMinute))
        assertTrue(popup.text(CR.id.tvAgin).endsWith("请按时观影"))
    }

    @Test
    fun aLockThatStaysShutOffersARetryAfterTenSeconds() {
        val order = CabinFixture.order(signIn())
        val clock = CabinFixture.manualClock()
        MCRouterUtils.navigationActivity(MCRouterConstant.OPEN_DEVICE, hashMapOf<String, Any>("hall_id" to "101", "cinema_id" to "1", "trade_id" to order.tradeId))
        val cabin = Robolectric.buildActivity(OpenCabinActivity::class.java, started(OpenCabinActivity::class.java)).setup().get()
        val retry = cabin.findViewById<View>(R.id.vRetry)
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        // Idling the main looper after each advance runs the work the timer posted. The retry is
        // still hidden at 9 s and shows at 10 s, so the threshold falls in that last second.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, retry.visibility)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(View.GONE, cabin.findViewById<View>(R.id.tvWait).visibility)
        assertFalse(cabin.isFinishing)

        // Retrying finishes this screen and starts a fresh OpenCabinActivity, while the order
        // stays at status 11.
        retry.performClick()
        assertTrue(cabin.isFinishing)
        started(OpenCabinActivity::class.java)
        assertEquals(11, order.status)
    }
}

/*
 * Drives the in-app upgrade flow against the local stub server under Robolectric. check sets the
 * version code and upgrade way the server offers, runs UpdateAppUtil.updateApp on a MainActivity,
 * idles the main looper and returns the fragment tagged "dialog", or null when none was shown. The
 * download tests click confirm, then set the shadow DownloadManager request's status, size and
 * bytes by hand. The forced-update tests advance the main looper's clock so the progress popup
 * updates and closes. UploadUtils.status is a static flag shared by every test, so setUp clears it
 * along with the server state.
 */
package com.obvenia.upgrade

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.controller.CabinFixture
import com.obvenia.mine.lastToast
import com.obvenia.upgrade.main.UpgradeFragment
import com.obvenia.upgrade.update.DownloadAppUtils
import com.obvenia.upgrade.update.UpdateAppUtil
import com.obvenia.upgrade.update.UploadUtils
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.LocalServer
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Before
    fun setUp() {
        LocalServer.reset()
        // A true left over from an earlier test would make confirm enqueue nothing and only toast,
        // as the last check in onlyANewerVersionWithAnUpgradeWayShowsADialog shows.
        UploadUtils.status = false
        CabinFixture.manualClock()
    }

    /**
     * Undoes any RxJava plugin hooks set while the test ran, so they do not carry into the next
     * test.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** The installed version is 130 (manifest); the server offers [code] with [way]. */
    private fun check(code: Int, way: Int, screen: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): Pair<MainActivity, UpdateDialogFragment?> {
        // These set what the stub server will report; with 130 installed, 131 with way 1 or 2
        // shows a dialog, while 130, 129 or way 0 shows none.
        LocalServer.state.version.version_code = code
        LocalServer.state.version.upgrade_way = way
        val activity = screen.get()
        UpdateAppUtil.updateApp(activity, 0)
        // Runs the work updateApp posted to the main looper before the fragment is looked up.
        ShadowLooper.idleMainLooper()
        return activity to activity.supportFragmentManager.findFragmentByTag("dialog") as UpdateDialogFragment?
    }

    @Test
    fun optionalUpdateDownloadsTheServersApkAndInstallsIt() {
        val (_, dialog) = check(131, 1)
        val view = dialog!!.requireView()
        assertEquals("发现新版本1.3.0", view.findViewById<TextView>(R.id.appUpdateTitle).text)
        assertEquals(LocalServer.state.version.content, view.findViewById<TextView>(R.id.appUpdateContent).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cancle).visibility)

        view.findViewById<View>(R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        // The id DownloadAppUtils kept for the enqueued request finds it in the shadow; its URI is
        // the server's base address plus files/app-release.apk.
        val request = downloads.getRequest(DownloadAppUtils.downloadUpdateApkId)
        assertEquals(LocalServer.start() + "files/app-release.apk", shadowOf(request).uri.toString())
        assertEquals(app.getString(R.string.start_download), lastToast())
        assertTrue(UploadUtils.status)

        // DownloadManager reports a failed download: nothing is installed; then the download done: the install starts
        val complete = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadAppUtils.downloadUpdateApkId)
        shadowOf(request).status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(complete)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(complete)
        ShadowLooper.idleMainLooper()
        // The install intent carries a content URI from the FileProvider authority, and the
        // download flag is false again once it is sent.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.obvenia.host.fileprovider", install.data!!.authority)
        assertFalse(UploadUtils.status)
    }

    @Test
    fun forcedUpdateCannotBeLeftAndShowsTheDownloadProgress() {
        val (_, dialog) = check(131, 2)
        val view = dialog!!.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.cancle).visibility)
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // Way 2 is forced: the dialog ignores the back key and stays showing, and the cancel
        // button is gone.
        dialog.dialog!!.dispatchKeyEvent(back)
        assertTrue(dialog.dialog!!.isShowing)

        view.findViewById<View>(R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val request = shadowOf(downloads.getRequest(DownloadAppUtils.downloadUpdateApkId))
        // Worked example: 500 of 2000 bytes gives 25%; idling 100 ms of main-looper time lets the
        // progress update run and write it to the popup.
        request.totalSize = 2000
        request.bytesSoFar = 500
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("25%", popup.contentView.findViewById<TextView>(R.id.updateTotalSize).text)
        request.bytesSoFar = 2000
        // Once every byte has arrived, 1100 ms more of looper time is enough for the popup to
        // close.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertFalse(popup.isShowing)
    }

    @Test
    fun aFailedForcedDownloadClosesItsProgress() {
        check(131, 2).second!!.requireView().findViewById<View>(R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        val popup = shadowOf(app).latestPopupWindow
        val request = shadowOf(downloads.getRequest(DownloadAppUtils.downloadUpdateApkId))
        request.totalSize = 2000
        request.bytesSoFar = 500
        // A failed status closes the popup even though only 500 of 2000 bytes arrived.
        request.status = DownloadManager.STATUS_FAILED
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertFalse(popup.isShowing)
    }

    @Test
    fun aLinkTheDownloadManagerRefusesOpensInTheBrowser() {
        // DownloadManager.Request accepts only http and https URIs, so the ftp: link is refused
        // there and the call falls back to viewing the URL in another activity.
        val url = LocalServer.start().replace("http:", "ftp:") + "files/app-release.apk"
        DownloadAppUtils.downloadForAutoInstall(app, url, "dayanyuan.apk", "1.3.0")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(url, view.dataString)
    }

    @Test
    fun aRecreatedScreenDropsTheDialogThatLostItsCallback() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        check(131, 1, screen)
        screen.recreate()
        ShadowLooper.idleMainLooper()
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun onlyANewerVersionWithAnUpgradeWayShowsADialog() {
        // 130 equals the installed version and 129 is older, so neither shows a dialog; 131 with
        // way 0 shows none either.
        assertNull(check(130, 1).second)
        assertNull(check(129, 2).second)
        assertNull(check(131, 0).second)
        // a second confirm while the first download runs starts nothing
        val dialog = check(131, 1).second!!
        // Marks a download as running, so the click enqueues no request and shows the custom toast
        // instead.
        UploadUtils.status = true
        dialog.requireView().findViewById<View>(R.id.confirm).performClick()
        assertEquals(0, downloads.requestCount)
        assertTrue(ShadowToast.showedCustomToast("正在下载中。。", com.obvenia.common.R.id.message))
    }

    @Test
    fun leftoverScreensOpen() {
        // The router constant resolves to UpdateActivity; the test starts it, then adds an
        // UpgradeFragment to a MainActivity and checks that the fragment reaches resumed.
        MCRouterUtils.navigationActivity(MCRouterConstant.UPD_APP)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, started.component!!.className)
        Robolectric.buildActivity(UpdateActivity::class.java, started).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = UpgradeFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.isResumed)
    }
}

/*
 * Tests the start flow: the splash screen, the first-launch consent dialog and guide, the server's
 * splash and its countdown, and the expiry of a stored sign-in. Every test resets shared state and
 * grants the runtime permissions the start screens may ask for. Screens opened through the Screens
 * rule are checked by polling with waitUntil and by idling the main looper. nextStarted pops the
 * next started Intent, so a second, unwanted start can be detected.
 */
package com.obvenia.host

import android.Manifest
import android.os.Bundle
import android.text.style.ClickableSpan
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.db.SplashTable
import com.obvenia.common.helper.SpHelper
import com.obvenia.mine.main.BrowserActivity
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.LocalServer
import testutil.Screens
import testutil.stoppingExit
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val screens = Screens()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetState()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun firstLaunchShowsTheConsentThenTheGuideAndSkipOpensTheMainScreen() {
        // On a first launch the splash finishes and starts the guide, which is then built from
        // that same Intent.
        val splash = screens.open(SplashActivity::class.java).get()
        waitUntil { splash.isFinishing }
        val guide = screens.open(GuideActivity::class.java, startedActivity(GuideActivity::class.java)).get()
        val pager = guide.findViewById<ViewPager>(R.id.mViewPager)
        // The pager has no adapter until the terms are accepted.
        assertNull(pager.adapter)
        ShadowLooper.idleMainLooper()
        val content = guide.supportFragmentManager.findFragmentByTag("access_private")!!.requireView().findViewById<TextView>(R.id.tvContent)
        // The consent text holds clickable spans, and the second one opens the browser on the
        // policy URL.
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[1].onClick(content)
        assertEquals(ObveNiaConstants.URL_POLICY, startedActivity(BrowserActivity::class.java).getStringExtra("url"))

        guide.supportFragmentManager.findFragmentByTag("access_private")!!.requireView().findViewById<View>(R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        // Accepting the terms fills the pager with 3 pages.
        assertEquals(3, pager.adapter!!.count)
        guide.findViewById<View>(R.id.dumpToActivity).performClick()
        startedActivity(MainActivity::class.java)
        // Skipping the guide records that the app has been launched before.
        assertTrue(SpHelper.isNotFirstIn)
    }

    @Test
    fun decliningTheTermsEndsTheApp() {
        val guide = screens.open(GuideActivity::class.java).get()
        ShadowLooper.idleMainLooper()
        val cancel = guide.supportFragmentManager.findFragmentByTag("access_private")!!.requireView().findViewById<View>(R.id.cancel)
        // Cancelling the consent runs the exit path with status 0, and the guide also finishes.
        assertEquals(0, stoppingExit { cancel.performClick(); ShadowLooper.idleMainLooper() })
        assertTrue(guide.isFinishing)
    }

    @Test
    fun laterLaunchShowsAndKeepsTheServersSplashThenSkipsOnce() {
        // Marking the app as launched before selects the later-launch path, where the splash waits
        // for the server's splash, caches it and shows a skip button.
        SpHelper.isNotFirstIn = true
        val splash = screens.open(SplashActivity::class.java).get()
        val skip = splash.findViewById<TextView>(R.id.tvSkip)
        waitUntil { skip.visibility == View.VISIBLE }
        assertNotNull(LitePalManager.getSplash())
        skip.performClick()
        waitUntil { splash.isFinishing }
        startedActivity(MainActivity::class.java)
        // the countdown runs out later and must not open the main screen again
        Thread.sleep(4500)
        ShadowLooper.idleMainLooper()
        // A null here means the skip was the only thing that started the main screen.
        assertNull(nextStarted())
    }

    @Test
    fun aFailedSplashRequestOpensTheMainScreenOnceWhileTheCachedSplashCountsDown() {
        SpHelper.isNotFirstIn = true
        // A blank SplashTable is cached and the base URL is pointed at a path under the server
        // that does not exist, so the splash request fails while the cached entry counts down.
        LitePalManager.saveSplash(arrayListOf(SplashTable()))
        System.setProperty("obvenia.base_url", LocalServer.start() + "missing/")
        try {
            val splash = screens.open(SplashActivity::class.java).get()
            waitUntil { splash.isFinishing }
            startedActivity(MainActivity::class.java)
            // the countdown still runs out and must not open the main screen again
            waitUntil { splash.outTime == 1L }
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            assertNull(nextStarted())
        } finally {
            // The property is restored in finally, so later tests reach the server's root again
            // even if an assertion failed.
            System.setProperty("obvenia.base_url", LocalServer.start())
        }
    }

    @Test
    fun theGuideCanBeLeftBeforeTheTermsAreConfirmed() {
        // The guide is torn down with the consent dialog still open; the lifecycle, including
        // saving state, must complete without an error.
        val guide = screens.open(GuideActivity::class.java)
        ShadowLooper.idleMainLooper()
        guide.pause().stop().saveInstanceState(Bundle()).destroy()
        assertTrue(guide.get().isDestroyed)
    }

    @Test
    fun laterLaunchSignsOutOnlyAnAccountPastItsExpiry() {
        SpHelper.isNotFirstIn = true
        // the stored account's envelope time, days before the server's now; its sign-in lasts 30 days
        fun launchSignedIn(daysAgo: Int): SplashActivity {
            signIn()
            // At 86400 seconds a day, 10 days back is 864000 seconds, which is inside the 30-day
            // limit, while 40 days back is past it.
            SpHelper.userModel = SpHelper.userModel!!.copy(timestamp = "${LocalServer.state.now() - daysAgo * 86400L}")
            return screens.open(SplashActivity::class.java).get()
        }
        val first = launchSignedIn(10)
        // nothing cached yet: the skip button shows once the server has answered
        waitUntil { first.findViewById<TextView>(R.id.tvSkip).visibility == View.VISIBLE }
        assertNotNull(SpHelper.userModel)
        launchSignedIn(40)
        // The launch clears the expired account.
        waitUntil { SpHelper.userModel == null }
    }

    @Test
    fun theCachedSplashOpensItsContentWhenTapped() {
        SpHelper.isNotFirstIn = true
        // The first launch only downloads and caches the splash; it is finished and its started
        // Intent popped, so the next check sees only the second launch's start.
        screens.open(SplashActivity::class.java).get().let { first -> waitUntil { LitePalManager.getSplash() != null }; first.finish() }
        nextStarted()
        val splash = screens.open(SplashActivity::class.java).get()
        splash.findViewById<SimpleDraweeView>(R.id.iv).performClick()
        // Tapping the cached image opens the main screen, with the splash's target address in
        // actionContent.
        assertEquals("/movie/detail?film_id=1", startedActivity(MainActivity::class.java).getStringExtra("actionContent"))
    }
}

/*
 * Checks that router paths reach this module's real classes. The mine tab path yields a
 * MineFragment. The web view path starts BrowserActivity, with its url field filled and that URL
 * loaded in the WebView. Four other paths each start their activity, which startedActivity checks
 * and takes one at a time.
 */
package com.obvenia.mine

import android.webkit.WebView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.mine.main.BrowserActivity
import com.obvenia.mine.main.SettingActivity
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.notice.RecommendNoticeActivity
import com.obvenia.mine.notice.SystemNoticeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineRoutesTest {
    @Test
    fun routesReachTheRealClassesWithTheirExtrasInjected() {
        assertTrue(MCRouterUtils.getFragment(MCRouterConstant.MAIN_TAB_MINE) is MineFragment)

        // The map is carried as intent extras; "url" is the key whose value ends up in
        // BrowserActivity's url field.
        MCRouterUtils.navigationActivity(MCRouterConstant.WEB_VIEW, hashMapOf<String, Any>("url" to ObveNiaConstants.URL_HELP))
        // Built from the intent that was actually started, so the extras arrive as they would at
        // runtime.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, startedActivity(BrowserActivity::class.java)).setup().get()
        assertEquals(ObveNiaConstants.URL_HELP, browser.url) // set by BrowserActivity$$ARouter$$Autowired
        // The WebView shadow records the last URL loaded, which shows that the page was opened.
        assertEquals(ObveNiaConstants.URL_HELP, shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        for ((path, cls) in listOf(MCRouterConstant.MINE_SIGN to SignInActivity::class.java,
                MCRouterConstant.MINE_SYSTEM to SystemNoticeActivity::class.java,
                MCRouterConstant.MINE_RECOMMEND to RecommendNoticeActivity::class.java,
                MCRouterConstant.MINE_SETTING to SettingActivity::class.java)) {
            // These paths are navigated with no extras.
            MCRouterUtils.navigationActivity(path)
            startedActivity(cls)
        }
    }
}

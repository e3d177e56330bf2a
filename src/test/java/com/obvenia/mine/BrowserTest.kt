/*
 * Checks the in-app browser screen and its JavaScript bridge. open builds the screen with a url
 * extra, asserts that the WebView loaded it and returns the object registered as "android". Tests
 * cover the client data the bridge hands to pages and whether it carries the sign-in token. They
 * also cover the sign-in call and a toast whose action closes the page.
 */
package com.obvenia.mine

import android.content.Intent
import android.webkit.WebView
import com.google.gson.JsonParser
import com.obvenia.common.ObveNiaConstants
import com.obvenia.mine.entry.JsCallAndroid
import com.obvenia.mine.main.BrowserActivity
import com.obvenia.mine.main.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    @Before
    fun setUp() = resetState()

    private fun open(url: String): Pair<BrowserActivity, JsCallAndroid> {
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The WebView's shadow records the last URL it was asked to load.
        assertEquals(url, web.lastLoadedUrl)
        return activity to web.getJavascriptInterface("android") as JsCallAndroid
    }

    @Test
    fun loadsALocalPageAndItsBridgeAsksForSignIn() {
        val (_, bridge) = open(ObveNiaConstants.URL_SERVICE)
        // The service page URL is read directly, so it resolves to readable content in tests.
        assertTrue(URL(ObveNiaConstants.URL_SERVICE).readText().contains("用户服务协议"))
        val client = JsonParser.parseString(bridge.getClientData()).asJsonObject
        assertEquals("1", client["clientID"].asString)
        // Before sign-in the token is empty and the client id is 1.
        assertEquals("", client["AuthToken"].asString)
        bridge.login()
        startedActivity(SignInActivity::class.java)
    }

    @Test
    fun bridgeToastWithActionOneClosesThePageLater() {
        val token = signIn().let { com.obvenia.common.utils.MCUtils.getAuthToken() }
        val (activity, bridge) = open(ObveNiaConstants.USER_COUPON)
        assertEquals(token, JsonParser.parseString(bridge.getClientData()).asJsonObject["AuthToken"].asString)
        bridge.showToast("领取成功", 1)
        assertFalse(activity.isFinishing)
        // Action 1 closes the page after a delay, and three seconds of looper time cover it.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bridgeKeepsTheTokenFromOtherSites() {
        signIn()
        val (_, outside) = open("https://example.org/")
        // A page from another site gets an empty token even when signed in.
        assertEquals("", JsonParser.parseString(outside.getClientData()).asJsonObject["AuthToken"].asString)
        // an own page that moves on to another site
        val (activity, bridge) = open(ObveNiaConstants.URL_HELP)
        val web = activity.findViewById<WebView>(R.id.webView)
        // Starting another site's page from an own page clears the token the bridge gives out.
        shadowOf(web).webViewClient.onPageStarted(web, "https://example.org/", null)
        assertEquals("", JsonParser.parseString(bridge.getClientData()).asJsonObject["AuthToken"].asString)
    }
}

/*
 * Checks that opening the web view route rewrites the url in the params map it is given, adding a
 * clipboard code only for the coupon page.
 */
package com.obvenia.common.router

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.obvenia.common.ObveNiaConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCRouterUtilsTest {

    private fun openWith(clip: String, url: String): Any? {
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", clip))
        val params = hashMapOf<String, Any>("url" to url)
        MCRouterUtils.navigationActivity(MCRouterConstant.WEB_VIEW, params)
        // navigationActivity changes params in place, so the url read back here is the one it
        // opens.
        return params["url"]
    }

    @Test
    fun aSixCharacterClipboardCodeIsAddedToTheCouponPageOnly() {
        assertEquals(ObveNiaConstants.USER_COUPON + "?code=abc123", openWith("abc123", ObveNiaConstants.USER_COUPON))
        // Seven characters are not taken as a code, and the help page never gets one.
        assertEquals(ObveNiaConstants.USER_COUPON, openWith("abc1234", ObveNiaConstants.USER_COUPON))
        assertEquals(ObveNiaConstants.URL_HELP, openWith("abc123", ObveNiaConstants.URL_HELP))
    }
}

/*
 * Covers the settings screens. Feedback is refused when empty and sent with a character counter.
 * Logout clears the local model and the server sessions. The toolbar sits below the status bar
 * strip, and the push switches row opens its screen. A WEIXIN account is bound and then unbound
 * through a canned login set by UMShareAPI.provide. Changing the mobile needs the old number and a
 * code sent to the new one.
 */
package com.obvenia.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.mine.main.CodeSafeActivity
import com.obvenia.mine.main.FeedbackActivity
import com.obvenia.mine.main.SettingActivity
import com.obvenia.mine.main.UpdateMobileActivity
import com.obvenia.mine.notice.SetNoticeActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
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
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = resetState()

    @Test
    fun feedbackIsRefusedEmptyAndSentWithText() {
        signIn()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val send = activity.findViewById<DefaultToolbar>(R.id.toolbar).endView!!
        // Sending empty feedback is ignored, and the screen stays open.
        send.performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.etFB).setText("希望增加夜场")
        // The counter shows the typed length against a 300 limit: six characters give "6/300".
        assertEquals("6/300", activity.findViewById<TextView>(R.id.tvFBCounter).text)
        send.performClick()
        waitUntil { activity.isFinishing }
        // Exactly one feedback entry was stored, with the typed text.
        assertEquals(listOf("希望增加夜场"), LocalServer.state.feedback)
    }

    @Test
    fun logoutEndsTheSession() {
        signIn()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvLogOut).performClick()
        confirmDialog()
        waitUntil { activity.isFinishing }
        assertNull(SpHelper.userModel)
        // Logout also ends the session on the server.
        assertTrue(LocalServer.state.sessions.isEmpty())
    }

    @Test
    fun theToolbarLiesBelowTheStatusBarStrip() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The view tagged TAG_STATUS_BAR inside the content frame.
        val strip = activity.findViewById<View>(android.R.id.content).findViewWithTag<View>("TAG_STATUS_BAR")
        val toolbar = IntArray(2).also { activity.findViewById<View>(R.id.tbSetting).getLocationInWindow(it) }
        assertTrue(strip.height > 0)
        // The toolbar's top, in window coordinates, is at or below the strip's bottom, so the
        // strip doesn't cover it.
        assertTrue(toolbar[1] >= strip.bottom)
    }

    @Test
    fun thePushSwitchesRowOpensTheirScreen() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The label is checked first, so a reordered list fails on the text rather than on the
        // wrong screen.
        val row = activity.findViewById<RecyclerView>(R.id.rvSetting).findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("消息提醒", row.findViewById<TextView>(R.id.tvSetting).text)
        row.performClick()
        startedActivity(SetNoticeActivity::class.java)
    }

    @Test
    fun bindThenUnbindWechat() {
        // A second account, which starts with no binding.
        val account = signIn("13900000002")
        // Sets the data the WEIXIN login hands back; the test clears it with null at the end.
        UMShareAPI.provide(SHARE_MEDIA.WEIXIN, mapOf("openid" to "wx-2", "uid" to "wx-u2", "name" to "小王"))
        val activity = Robolectric.buildActivity(CodeSafeActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Looked up afresh on each call, since the row may be rebound after an update.
        fun wechatRow() = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("未绑定", wechatRow().findViewById<TextView>(R.id.tvContent).text)
        wechatRow().performClick()
        // The server binding under "wx" comes first, and the row text follows.
        waitUntil { account.bindings["wx"]?.openid == "wx-2" }
        waitUntil { wechatRow().findViewById<TextView>(R.id.tvContent).text == "已绑定" }

        // Tapping a bound row asks to unbind, which the dialog confirms.
        wechatRow().performClick()
        confirmDialog()
        waitUntil { account.bindings.isEmpty() }
        waitUntil { wechatRow().findViewById<TextView>(R.id.tvContent).text == "未绑定" }
        UMShareAPI.provide(SHARE_MEDIA.WEIXIN, null)
    }

    @Test
    fun changeMobileNeedsTheOldNumberAndTheNewNumbersCode() {
        val account = signIn()
        val activity = Robolectric.buildActivity(UpdateMobileActivity::class.java).setup().get()
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.tvOldMobile, "13900000009") // not this account's number
        type(R.id.tvNewMobile, "13900000099")
        type(R.id.tvCode, "123456")
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        // The mismatch is refused at once, with no wait, before any code is sent.
        assertEquals("请确认手机号", lastToast())

        type(R.id.tvOldMobile, "13900000001")
        activity.findViewById<View>(R.id.tvSendCode).performClick()
        // The code goes to the new number, not the old one.
        waitUntil { LocalServer.state.smsCodes.containsKey("13900000099") }
        type(R.id.tvCode, LocalServer.state.smsCodes.getValue("13900000099"))
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("13900000099", account.mobile)
        // Result code 113, and the user is left signed out.
        assertEquals(113, shadowOf(activity).resultCode)
        assertNull(SpHelper.userModel)
    }
}

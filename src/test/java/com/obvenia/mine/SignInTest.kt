/*
 * Tests sign-in against LocalServer and the canned third-party logins set by UMShareAPI.provide.
 * The test instance registers on EventBus and records MCEvents; a success must post exactly one
 * 112, and a failure must post none. requestCode types a number, taps get-code and reads the code
 * from the server; submit enters a code and taps sign-in. The tests cover SMS sign-in with the
 * countdown locking the code button, a wrong code, a banned account, third-party sign-in for a
 * bound account, and an unknown third-party account sent to SignBindActivity to bind a phone.
 */
package com.obvenia.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.mine.main.SignBindActivity
import com.obvenia.mine.main.SignInActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * The events received during one test, compared by code.
     */
    private val events = ArrayList<MCEvent<*>>()

    /**
     * EventBus delivers MCEvents here while this instance is registered.
     */
    @Subscribe
    fun onEvent(e: MCEvent<*>) {
        events += e
    }

    @Before
    fun setUp() {
        resetState()
        // Paired with unRegister in tearDown, so the bus drops this instance after the test.
        EventBusHelper.register(this)
    }

    @After
    fun tearDown() {
        EventBusHelper.unRegister(this)
        // Clears every canned login, so no test sees another's.
        SHARE_MEDIA.values().forEach { UMShareAPI.provide(it, null) }
    }

    /**
     * The waitUntil holds until a code exists, so the null case of the lookup is not reached in
     * practice.
     */
    private fun requestCode(activity: SignInActivity, mobile: String): String? {
        activity.findViewById<EditText>(R.id.etPhone).setText(mobile)
        activity.findViewById<TextView>(R.id.btGetVi).performClick()
        waitUntil { LocalServer.state.smsCodes.containsKey(mobile) }
        return LocalServer.state.smsCodes[mobile]
    }

    private fun submit(activity: SignInActivity, code: String) {
        activity.findViewById<EditText>(R.id.etVi).setText(code)
        activity.findViewById<TextView>(R.id.btSignIn).performClick()
    }

    @Test
    fun smsCodeSignsInStoresTheAccountAndSendsEvent112() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val code = requestCode(activity, "13900000001")!!
        // while the countdown runs, editing the number leaves the code button disabled
        activity.findViewById<EditText>(R.id.etPhone).setText("13900000001")
        // The countdown keeps the button disabled even for a valid number.
        assertFalse(activity.findViewById<TextView>(R.id.btGetVi).isEnabled)
        submit(activity, code)
        waitUntil { activity.isFinishing }
        assertEquals("13900000001", SpHelper.userModel!!.data!!.user_mobile)
        // Exactly one event, with code 112.
        assertEquals(listOf(112), events.map { it.code })
        assertEquals("登录成功", lastToast())
    }

    @Test
    fun wrongCodeOrBannedAccountKeepsTheUserSignedOut() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // A seven-digit number leaves the code button disabled.
        activity.findViewById<EditText>(R.id.etPhone).setText("1390000")
        assertFalse(activity.findViewById<TextView>(R.id.btGetVi).isEnabled)
        requestCode(activity, "13900000001")
        submit(activity, "000000")
        waitUntil { lastToast() == "验证码错误或已失效" }
        assertNull(SpHelper.userModel)
        assertFalse(activity.isFinishing)
        // the banned account gets its code but is refused with the banned dialog
        submit(activity, requestCode(activity, "13800000013")!!)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialogTitle) != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.m_account_forbidden),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogTitle).text)
        assertNull(SpHelper.userModel)
        // Neither failure posted any event.
        assertTrue(events.isEmpty())
    }

    @Test
    fun thirdPartySignInWithABoundAccount() {
        // The canned login's openid is already bound to 13900000001.
        UMShareAPI.provide(SHARE_MEDIA.WEIXIN, mapOf("openid" to "wx-openid-demo", "uid" to "wx-openid-demo", "name" to "微信用户"))
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ivSignWechat).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("13900000001", SpHelper.userModel!!.data!!.user_mobile)
        // The openid from the login is stored on the user model.
        assertEquals("wx-openid-demo", SpHelper.userModel!!.data!!.openId)
    }

    @Test
    fun unknownThirdPartyAccountBindsAPhone() {
        // This openid is bound to no account.
        UMShareAPI.provide(SHARE_MEDIA.QQ, mapOf("openid" to "qq-new", "uid" to "qq-union", "name" to "QQ用户", "accessToken" to "t"))
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.ivSignQQ).performClick()
        // The sign-in screen finishes and starts the bind screen instead.
        waitUntil { signIn.isFinishing }
        val intent = shadowOf(signIn).nextStartedActivity
        assertEquals(SignBindActivity::class.java.name, intent.component!!.className)

        // Built from the started intent, so the third-party data carries over to binding.
        val bind = Robolectric.buildActivity(SignBindActivity::class.java, intent).setup().get()
        bind.findViewById<EditText>(R.id.etPhone).setText("13900000077")
        bind.findViewById<TextView>(R.id.btGetVerify).performClick()
        waitUntil { LocalServer.state.smsCodes.containsKey("13900000077") }
        bind.findViewById<EditText>(R.id.etVi).setText(LocalServer.state.smsCodes["13900000077"])
        bind.findViewById<TextView>(R.id.tvBindNow).performClick()
        waitUntil { bind.isFinishing }
        assertEquals("13900000077", SpHelper.userModel!!.data!!.user_mobile)
        // A new account exists for this number, with the QQ openid bound under "qq".
        assertEquals("qq-new", LocalServer.state.byMobile("13900000077")!!.bindings["qq"]!!.openid)
        assertEquals(listOf(112), events.map { it.code })
    }
}

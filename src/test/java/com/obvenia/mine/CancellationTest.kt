/*
 * Drives account cancellation through its screens against LocalServer, with an account signed in
 * by signIn. Each test first calls agree, which opens the notice screen, checks the masked number
 * and taps agree. The next screen is then built from the intent the app asked to start, so the
 * intents must be taken in the order the app starts them. One path seeds an open order, and the
 * server answers with a list of reasons. The other path passes the SMS code checks and confirms,
 * then expects the server record and the stored sign-in gone and the sign-in screen started.
 */
package com.obvenia.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.helper.SpHelper
import com.obvenia.mine.main.CancelFailActivity
import com.obvenia.mine.main.CancelVerificationActivity
import com.obvenia.mine.main.CancellationActivity
import com.obvenia.mine.main.EnsureCancelActivity
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.widget.VerifyCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.LocalServer
import stubserver.Order
import testutil.waitUntil
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CancellationTest {
    @Before
    fun setUp() = resetState()

    /**
     * Returns only once the notice screen is finishing, so the caller's startedActivity sees the
     * screen that the agree tap launched.
     */
    private fun agree(): CancellationActivity {
        val activity = Robolectric.buildActivity(CancellationActivity::class.java).setup().get()
        // The default signIn mobile 13900000001 shown as 139 + four stars + 0001.
        assertEquals("将要注销的账号：139****0001", activity.findViewById<TextView>(R.id.tvACWill).text)
        activity.findViewById<View>(R.id.tvCAAgree).performClick()
        waitUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun anOpenOrderListsWhyTheAccountCantGo() {
        val account = signIn()
        val now = LocalServer.state.now()
        // Seeds one order owned by this account, timed from the server's own clock, so the server
        // has an unfinished order to report.
        LocalServer.state.orders["T1"] = Order("T1", account.userId, "1", 1, 101, now + 3600, now + 7200, now, now + 900, BigDecimal.TEN)
        agree()
        // The fail screen gets the extras the app put on the intent it started.
        val fail = Robolectric.buildActivity(CancelFailActivity::class.java, startedActivity(CancelFailActivity::class.java)).setup().get()
        val reasons = fail.findViewById<RecyclerView>(R.id.recyclerView)
        // The order reason must be row 0; findViewHolderForAdapterPosition returns null for a row
        // that isn't laid out, hence the !!.
        assertEquals("存在未完成的订单", reasons.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvCFITitle).text)
    }

    @Test
    fun codeVerificationThenClearAccount() {
        val account = signIn()
        agree()
        val verify = Robolectric.buildActivity(CancelVerificationActivity::class.java,
            startedActivity(CancelVerificationActivity::class.java)).setup().get()
        // Opening the screen asks for a code by itself; reading the code before the server holds
        // it would throw in getValue.
        waitUntil { LocalServer.state.smsCodes.containsKey(account.mobile) }
        val input = verify.findViewById<VerifyCodeView>(R.id.vCVInput)
        val submit = verify.findViewById<View>(R.id.tvCVSubmit)
        input.setText("12345")   // too short: nothing is sent
        submit.performClick()
        idle()
        input.setText("000000")  // wrong: the server refuses it
        submit.performClick()
        waitUntil { lastToast() == "验证码错误或已失效" }
        // A refused code keeps the screen open for another try.
        assertFalse(verify.isFinishing)

        // Only the code the server stored for this mobile is accepted.
        input.setText(LocalServer.state.smsCodes.getValue(account.mobile))
        submit.performClick()
        waitUntil { verify.isFinishing }
        val ensure = Robolectric.buildActivity(EnsureCancelActivity::class.java, startedActivity(EnsureCancelActivity::class.java)).setup().get()
        ensure.findViewById<View>(R.id.tvECSure).performClick()
        waitUntil { ensure.isFinishing }
        // The account is gone on the server, and the user model is cleared on the device.
        assertNull(LocalServer.state.byMobile("13900000001"))
        assertNull(SpHelper.userModel)
        // The sign-in start is read from this activity's shadow, not the application's.
        assertEquals(SignInActivity::class.java.name, shadowOf(ensure).nextStartedActivity.component!!.className)
    }
}

/*
 * Tests profile editing and identity verification against LocalServer. loadedRows waits until the
 * profile reload has rebuilt the two rows. tapRow opens pickers in popup windows, which are read
 * back through the application's latest popup. Picture picks are answered with pickPicture. The
 * tests check that nickname, gender, birthday and avatar reach the server, and that uploading both
 * ID sides verifies the account and leaves the gender row inert. They also check that event 112
 * closes the edit page.
 */
package com.obvenia.mine

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.mine.main.IdentificationActivity
import com.obvenia.mine.main.PersonalEditActivity
import com.zyyoona7.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.LocalServer
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class PersonalEditTest {
    @Before
    fun setUp() = resetState()

    /** The rows, once the profile from profile/getInfo has rebuilt them. */
    private fun loadedRows(activity: PersonalEditActivity): RecyclerView {
        val rows = activity.findViewById<RecyclerView>(R.id.rvInfo)
        // signIn stores msg "", so "success" shows that the model now comes from the reload.
        waitUntil { SpHelper.userModel?.msg == "success" && rows.childCount == 2 } // the answer is stored as it is
        return rows
    }

    /**
     * Looks up a view inside the latest popup window the app showed.
     */
    private fun popupView(id: Int): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)

    @Test
    fun nicknameGenderBirthdayAndAvatarReachTheServer() {
        val account = signIn()
        val activity = Robolectric.buildActivity(PersonalEditActivity::class.java).setup().get()
        val rows = loadedRows(activity)
        // The nickname is only typed; it reaches the server along with the gender save.
        activity.findViewById<EditText>(R.id.tvNickname).setText("夜场影迷")

        tapRow(rows, 0)
        // Gender wheel position 2 is saved as gender 2.
        popupView(R.id.wvGender).let { (it as WheelView<*>).setSelectedItemPosition(2) }
        popupView(R.id.tvComplete).performClick()
        waitUntil { account.gender == 2 }
        assertEquals("夜场影迷", account.nickname)

        tapRow(rows, 1)
        @Suppress("UNCHECKED_CAST") val years = popupView(R.id.wvYear) as WheelView<String>
        // Only the year changes; the month and day stay as the wheel had them, giving 2000.05.20.
        years.setSelectedItemPosition(years.data.indexOf("2000年"))
        popupView(R.id.btSure).performClick()
        // The row shows the date with dots, while the server stores it with hyphens.
        waitUntil { rows.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<android.widget.TextView>(R.id.tvContent)?.text?.toString() == "2000.05.20" }
        assertEquals("2000-05-20", account.birthday)

        openPicker(activity.findViewById(R.id.ivHead))
        pickPicture(activity, "avatar.jpg")
        // The stored head image switches to the server's upload path, and it must then equal the
        // account's.
        waitUntil { SpHelper.userModel!!.data!!.user_head_image!!.contains("/uploads/avatar_") }
        assertEquals(account.headImage, SpHelper.userModel!!.data!!.user_head_image)
    }

    @Test
    fun identificationUploadsBothSidesThenLocksGender() {
        val account = signIn()
        val activity = Robolectric.buildActivity(IdentificationActivity::class.java).setup().get()
        for ((id, name) in listOf(R.id.ivPositiveIdcard to "face.jpg", R.id.ivNegativeIdcard to "back.jpg")) {
            // Finish stays hidden until both sides are uploaded; the loop checks this before each
            // pick.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.tvFinish).visibility)
            openPicker(activity.findViewById(id))
            pickPicture(activity, name)
            // A controller set on the drawee shows that the picked image was loaded into it.
            waitUntil { activity.findViewById<SimpleDraweeView>(id).controller != null }
        }
        activity.findViewById<View>(R.id.tvFinish).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(1, account.authStatus)
        // Both images are stored under keys prefixed with this user's id.
        assertEquals(2, LocalServer.state.uploads.keys.count { it.startsWith("id_${account.userId}") })
        assertEquals(1, SpHelper.userModel!!.data!!.auth_status)

        // a verified account can't change its gender: the row does nothing
        val edit = Robolectric.buildActivity(PersonalEditActivity::class.java).setup().get()
        val rows = loadedRows(edit)
        // If the tap opened a picker, the latest popup would differ from this one.
        val before = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tapRow(rows, 0)
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun aSignInElsewhereClosesThePage() {
        signIn()
        val activity = Robolectric.buildActivity(PersonalEditActivity::class.java).setup().get()
        // 112 is the code a successful sign-in posts.
        EventBusHelper.sendEvent(MCEvent(112, null))
        // The page finishes within the event dispatch, with no wait needed.
        assertTrue(activity.isFinishing)
    }
}

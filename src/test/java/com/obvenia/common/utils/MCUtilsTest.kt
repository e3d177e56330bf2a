/*
 * Robolectric tests of helpers in MCUtils, DateUtil, FrescoUtils and LoadingViewUtils, and of
 * dialog fragments after recreation. Screen is a minimal BaseActivity that gives the helpers a
 * real activity with a small layout and no loading view. Each test checks one behaviour: result
 * codes, the sign-in check, phone numbers, date parsing, highlighting, device checks with a
 * missing channel and a German locale, a null image path, a separate loader per screen, and
 * recreated dialogs.
 */
package com.obvenia.common.utils

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.InitDialogFragment
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.common.widget.reservedialog.ReserveDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.PickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MCUtilsTest {

    /**
     * layout_toast serves only as a small layout to inflate, and getLoadingView returns null so
     * the screen has no load-state view.
     */
    class Screen : BaseActivity() {
        override fun getLayoutId() = com.obvenia.common.R.layout.layout_toast
        override fun getLoadingView(): MCLoadStateView? = null
        override fun initView() {}
    }

    @Test
    fun onlyCodeOneSucceedsAndMinus14MeansSignedOut() {
        assertTrue(MCUtils.isSuccess(1))
        assertFalse(MCUtils.isSuccess(0))
        assertTrue(MCUtils.isLoginFail(-14))
        assertFalse(MCUtils.isLoginFail(-13))
    }

    @Test
    fun aScreenNeedingSignInClosesUntilATokenIsStored() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // With no token stored, noSign returns true and finishes the screen.
        assertTrue(MCUtils.noSign(screen))
        assertTrue(screen.isFinishing)
        // Storing a user whose data holds an auth token is enough for the next screen to count as
        // signed in.
        SpHelper.userModel = Gson().fromJson("""{"code":1,"data":{"auth_token":"t"}}""", AccountWrapper::class.java)
        val signedIn: Activity = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertFalse(MCUtils.noSign(signedIn as BaseActivity))
        assertFalse(signedIn.isFinishing)
    }

    @Test
    fun mobileNumbersNeedElevenDigitsOfAKnownRange() {
        assertTrue(MCUtils.checkPhone("13812345678"))
        // Ten digits fail, and so does an eleven-digit number that starts with 12.
        assertFalse(MCUtils.checkPhone("1381234567"))
        assertFalse(MCUtils.checkPhone("12812345678"))
    }

    @Test
    fun datesInAnotherPatternCompareAndAnUnreadableBirthdayShowsNoAge() {
        // The full date-time is read as HH:mm and compared with "14:30", so equal times give 0.
        assertEquals(0, DateUtil.compareTime("14:30", DateUtil.getStringToDate("2024-05-20 14:30:00"), "HH:mm"))
        // A birthday written with slashes gives an empty age instead of an exception.
        assertEquals("", DateUtil.getAge("1992/05/20"))
    }

    @Test
    fun everyMatchIsHighlighted() {
        val text = MCUtils.lightText("星河 与 星河", "星河", Color.RED, true)
        // Both occurrences get a colour span and, with the last argument true, a style span.
        assertEquals(2, text.getSpans(0, text.length, ForegroundColorSpan::class.java).size)
        assertEquals(2, text.getSpans(0, text.length, StyleSpan::class.java).size)
    }

    @Test
    fun aMissingChannelOrADecimalCommaLeavesTheDeviceChecksWorking() {
        val app = RuntimeEnvironment.getApplication()
        // The channel entry is removed from the app's meta-data, so getChannelName has to cope
        // without it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.remove("UMENG_CHANNEL")
        assertEquals("", MCUtils.getChannelName(app))
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma, and isFullScreen must still return under
        // it. The finally block restores the default for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertFalse(MCUtils.isFullScreen())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aNullImagePathLeavesTheViewEmpty() {
        val view = SimpleDraweeView(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }
        // A null path still gives the view a controller.
        FrescoUtils.setControllerListener(view, null, 100)
        assertNotNull(view.controller)
    }

    @Test
    fun eachScreenShowsALoaderOfItsOwn() {
        val first = Robolectric.buildActivity(Screen::class.java).setup()
        // A loader is created for the first screen, and that screen is then destroyed.
        LoadingViewUtils(first.get()).getInstance()
        first.destroy()
        val second = Robolectric.buildActivity(Screen::class.java).setup().get()
        // The second loader's context wraps the second screen, not the destroyed first one.
        assertSame(second, (LoadingViewUtils(second).getInstance().context as ContextWrapper).baseContext)
    }

    @Test
    fun dialogsTheSystemRecreatesCloseThemselves() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup()
        // All four dialog fragments are added in one transaction before the activity is recreated.
        screen.get().supportFragmentManager.beginTransaction().add(InitDialogFragment(), "terms")
            .add(SubscribeDialogFragment(), "tips").add(ReserveDialogFragment(), "reserved")
            .add(PickerDialogFragment("1", object : CallBack {
                override fun confirm() {}
                override fun cancel() {}
            }), "picker").commitNow()
        // After recreation and idling, none of the restored fragments may still be a
        // DialogFragment.
        screen.recreate()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is DialogFragment })
    }
}

package com.obvenia.common.utils

import android.app.Activity
import com.google.gson.Gson
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.view.loading.MCLoadStateView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCUtilsTest {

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
        assertTrue(MCUtils.noSign(screen))
        assertTrue(screen.isFinishing)
        SpHelper.userModel = Gson().fromJson("""{"code":1,"data":{"auth_token":"t"}}""", AccountWrapper::class.java)
        val signedIn: Activity = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertFalse(MCUtils.noSign(signedIn as BaseActivity))
        assertFalse(signedIn.isFinishing)
    }

    @Test
    fun mobileNumbersNeedElevenDigitsOfAKnownRange() {
        assertTrue(MCUtils.checkPhone("13812345678"))
        assertFalse(MCUtils.checkPhone("1381234567"))
        assertFalse(MCUtils.checkPhone("12812345678"))
    }
}

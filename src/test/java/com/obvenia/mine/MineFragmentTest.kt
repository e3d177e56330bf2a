/*
 * Checks the mine tab fragment as the router hands it out, hosted by MineHostActivity. Signed out,
 * the fragment shows the sign-in prompt, and each of four entries (head, favourites, settings,
 * messages) starts SignInActivity. Signed in, it shows the name, the masked mobile and the counts,
 * and each entry starts its own screen. Each click is followed by idle so the start is recorded
 * before startedActivity checks and takes it.
 */
package com.obvenia.mine

import android.view.View
import android.widget.TextView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.main.CollectionListActivity
import com.obvenia.mine.main.PersonalEditActivity
import com.obvenia.mine.main.SettingActivity
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.notice.NoticeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.waitUntil

/** Hosts the mine tab as the main screen does: the fragment from its route. */
class MineHostActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.common_load_finish
    /**
     * The host shows no loading view of its own.
     */
    override fun getLoadingView(): MCLoadStateView? = null
    override fun initView() {
        // The fragment goes into android.R.id.content; commitNow makes its views exist by the time
        // setup() returns, so findViewById can reach them.
        supportFragmentManager.beginTransaction().add(android.R.id.content, MCRouterUtils.getFragment(MCRouterConstant.MAIN_TAB_MINE)).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @Before
    fun setUp() = resetState()

    private fun text(host: MineHostActivity, id: Int) = host.findViewById<TextView>(id).text.toString()

    @Test
    fun signedOutEntriesSendToSignIn() {
        val host = Robolectric.buildActivity(MineHostActivity::class.java).setup().get()
        assertEquals("立即登录", text(host, R.id.tv_username))
        for (id in listOf(R.id.iv_head, R.id.vMyFav, R.id.vSetting, R.id.ivMessage)) {
            host.findViewById<View>(id).performClick()
            idle()
            // startedActivity takes the recorded intent, so the next entry's check sees only its
            // own start.
            startedActivity(SignInActivity::class.java)
        }
    }

    @Test
    fun signedInShowsProfileCountsAndOpensEachEntry() {
        // Two favourites, so the favourite count should read "2".
        signIn().favorites += listOf("1", "5")
        val host = Robolectric.buildActivity(MineHostActivity::class.java).setup().get()
        // The counts arrive asynchronously, so all three are awaited together before the profile
        // fields are read.
        waitUntil { text(host, R.id.tvMineCouponNum) == "3" && text(host, R.id.tvMineFavNum) == "2" && text(host, R.id.ivNewPoint) == "5" }
        assertEquals("观影达人", text(host, R.id.tv_username))
        assertEquals("139****0001", text(host, R.id.tvLoginInfo))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ivNewPoint).visibility)
        // Each entry is paired with the screen it should open once signed in.
        for ((id, cls) in listOf(R.id.iv_head to PersonalEditActivity::class.java, R.id.vMyFav to CollectionListActivity::class.java,
                R.id.vSetting to SettingActivity::class.java, R.id.ivMessage to NoticeActivity::class.java)) {
            host.findViewById<View>(id).performClick()
            idle()
            startedActivity(cls)
        }
    }
}

/*
 * Tests the home tab fragment hosted in HomeActivity. It covers the nearest or often-used cinema,
 * banners that open their pages, the entry buttons and the appointment flow with its shop dialogs.
 * It also covers the city-switch prompts, which depend on the located city, the chosen city and
 * any location fix. Each test resets the server and preferences and stores 北京 and 上海. The location
 * is steered through amap.location system properties, which the @After method clears.
 */
package com.obvenia.home

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.home.main.HomeFragment
import com.obvenia.mcabin.CityListActivity
import com.obvenia.mcabin.MCaBinActivity
import com.zhouwei.mzbanner.MZBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.LocalServer
import stubserver.Order
import stubserver.SeedBanner
import testutil.Screens
import testutil.waitUntil
import java.math.BigDecimal

/** Serves a route with a plain activity in place of its real screen. */
fun routeStandIn(path: String) {
    // This registers a route group that maps the path to a plain Activity, using the path's first
    // segment as the group. For example, "/web/webview" splits into "", "web", "webview", which
    // gives "web".
    ARouter.getInstance().addRouteGroup { it[path] = RouteMeta.build(RouteType.ACTIVITY, Activity::class.java, path, path.split("/")[1], 0, 0) }
}

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val screens = Screens()
    private lateinit var activity: HomeActivity
    private lateinit var home: HomeFragment

    @Before
    fun setUp() {
        LocalServer.reset()
        SPUtils.getInstance().clear()
        // cities kept from an earlier start
        LitePalManager.saveCities(CitiesTable(110000, "北京", "116.405285,39.904989", "116.405285", "39.904989"))
        LitePalManager.saveCities(CitiesTable(310000, "上海", "121.473701,31.230416", "121.473701", "31.230416"))
    }

    @After
    fun clearLocation() {
        // The location properties are system-wide, so a value left set would carry into the next
        // test.
        listOf("lat", "lng", "city").forEach { System.clearProperty("amap.location.$it") }
    }

    private fun open(): View {
        activity = screens.open(HomeActivity::class.java).get()
        // The fragment comes from the router and is added with commitNow, so requireView works as
        // soon as this returns.
        home = MCRouterUtils.getFragment("/home/main") as HomeFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        return home.requireView()
    }

    private fun text(id: Int) = home.requireView().findViewById<TextView>(id).text.toString()

    private fun dialog(tag: String): View {
        // Dialogs are shown asynchronously, so the test waits until the tagged fragment has a
        // view.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        // Idling the main looper lets work posted by the click run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each read takes the next recorded intent off Robolectric's queue, so every read consumes
     * one.
     */
    private val started get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun showsTheNearestCinemaAndBannersOpenTheirContent() {
        routeStandIn("/web/webview")
        val view = open()
        // With no location set, the nearest cinema is 国贸.
        waitUntil { text(R.id.mMovieName) == "光影私人影院（国贸店）" }
        assertTrue(text(R.id.mDistance), text(R.id.mDistance).matches(Regex("距您.+ \\| 北京市朝阳区建国门外大街1号B1层")))
        assertEquals(View.GONE, view.findViewById<View>(R.id.vLoading).visibility)
        // Loading the nearest cinema also stores it, with id 1.
        assertEquals(1, SpHelper.nearbyCinema!!.id)

        val banner = view.findViewById<MZBannerView<*>>(R.id.vTSMBanner)
        waitUntil { pages(banner).any { it.findViewById<TextView>(R.id.banner_content).text == "新店开业 全场8折" } }
        pages(banner).first { it.findViewById<TextView>(R.id.banner_content).text == "新店开业 全场8折" }.performClick()
        // The routed URL arrives as the ARouter.RAW_URI extra; its url query must start with what
        // LocalServer.start() returns.
        val page = Uri.parse(started.getStringExtra(ARouter.RAW_URI))
        assertEquals("/web/webview", page.path)
        assertEquals("${LocalServer.start()}pages/shop.html", page.getQueryParameter("url"))
    }

    @Test
    fun bannersHiddenWhileThereAreNoneShowWhenTheyCome() {
        @Suppress("UNCHECKED_CAST")
        val banners = LocalServer.state.seed.banners as MutableList<SeedBanner>
        val kept = banners.toList()
        banners.clear()
        val banner = open().findViewById<MZBannerView<*>>(R.id.vTSMBanner)
        waitUntil { banner.visibility == View.GONE }
        // The banners are put back before the event is sent, so the reload that follows finds
        // them.
        banners += kept
        // another city is picked: the tab shows its cinema and loads its banners
        EventBusHelper.sendEvent(MCEvent<String?>(EventCode.STYLE_MANAGER_EVENT_CODE, null))
        waitUntil { banner.visibility == View.VISIBLE }
    }

    @Test
    fun aLaterLocationKilometresAwayLoadsTheCinemaThere() {
        open()
        waitUntil { text(R.id.mMovieName) == "光影私人影院（国贸店）" }
        // These are 五道口's coordinates, several kilometres from 国贸.
        System.setProperty("amap.location.lat", "39.9929")
        System.setProperty("amap.location.lng", "116.3376")
        // onReloadClick locates again and loads the cinema nearest the new fix.
        home.onReloadClick()
        waitUntil { text(R.id.mMovieName) == "光影私人影院（五道口店）" }
    }

    private fun pages(banner: MZBannerView<*>): List<View> {
        // The banner's pages are the children of the ViewPager that MZBannerView holds as its
        // first child.
        val pager = banner.getChildAt(0) as androidx.viewpager.widget.ViewPager
        return (0 until pager.childCount).map { pager.getChildAt(it) }
    }

    @Test
    fun entriesOpenSearchWalletCinemasAndTheScanner() {
        routeStandIn("/mrequestcabin/main")
        val view = open()
        waitUntil { SpHelper.nearbyCinema != null }
        click(view, R.id.search)
        // The search entry tags its source as 首页 in source2.
        started.let { assertEquals(SearchActivity::class.java.name, it.component!!.className); assertEquals("首页", it.getStringExtra("source2")) }
        click(view, R.id.mWalletCl)
        assertEquals(WalletActivity::class.java.name, started.component!!.className)
        click(view, R.id.mAdmissionTicketCl)
        assertEquals(WalletActivity::class.java.name, started.component!!.className)
        click(view, R.id.mAddressCl)
        assertEquals(MCaBinActivity::class.java.name, started.component!!.className)
        click(view, R.id.mStyleQr)
        // Both scan entries start for result with request code 100. The order scan passes code
        // "200"; the style QR entry passes no code.
        shadowOf(activity).nextStartedActivityForResult.let { assertEquals(100, it.requestCode); assertEquals(null, it.intent.getStringExtra("code")) }
        click(view, R.id.mSweepCodeOrderCl)
        shadowOf(activity).nextStartedActivityForResult.let { assertEquals(100, it.requestCode); assertEquals("200", it.intent.getStringExtra("code")) }
    }

    @Test
    fun anOftenUsedCinemaComesBeforeTheNearest() {
        val st = LocalServer.state
        val user = st.createAccount("13800000001")
        // One past order for this new user makes that cinema the user's often-used one, so it wins
        // over the nearer 国贸.
        st.orders["T1"] = Order("T1", user.userId, "1", 3, 301, st.now(), st.now() + 7200, st.now(), st.now() + 900, BigDecimal("29.90"))
        // The login token is stored as an AccountWrapper parsed from JSON, so later requests act
        // as this user.
        SpHelper.userModel = Gson().fromJson("""{"code":1,"data":{"auth_token":"${st.login(user)}"}}""", AccountWrapper::class.java)
        open()
        waitUntil { text(R.id.mMovieName) == "光影私人影院（五道口店）" }
    }

    @Test
    fun appointmentConfirmsTheShopOrChangesIt() {
        val view = open()
        waitUntil { SpHelper.nearbyCinema != null }
        click(view, R.id.subscribeTv)
        // Tapping subscribe switches the order button to the appointment label before the shop
        // dialog opens.
        assertEquals("预约下单", text(R.id.mPlaceOrderTv))
        val shop = dialog("shop_dialog")
        assertEquals("您将在光影私人影院（国贸店）观影，是否确认？", shop.findViewById<TextView>(R.id.successTv).text)
        // Declining the shop opens the cabin picker for result with request code 1100.
        click(shop, R.id.cancel)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1100, pick.requestCode)
        val cabin = screens.open(MCaBinActivity::class.java, pick.intent).get()
        val list = cabin.findViewById<RecyclerView>(R.id.mCabinRv)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.find { it.findViewById<TextView>(R.id.shopNameTv)?.text == "光影私人影院（五道口店）" } }
        waitUntil { row() != null }
        row()!!.performClick()
        // Picking a row in the picker already updates the tab's cinema, before any result is
        // passed on.
        waitUntil { text(R.id.mMovieName) == "光影私人影院（五道口店）" }
        // the host hands the picker's result on to this tab
        home.onActivityResult(1100, shadowOf(cabin).resultCode, shadowOf(cabin).resultIntent)
        val change = dialog("change_cinema")
        assertEquals("已为您切换到光影私人影院（五道口店），是否确认在该门店观影？", change.findViewById<TextView>(R.id.successTv).text)
        click(change, R.id.confirm)
        // Confirming the change stores "1" as insureCinema.
        assertEquals("1", SpHelper.insureCinema)
    }

    @Test
    fun locatedCityOtherThanTheChosenOneOffersASwitch() {
        // With 上海 chosen while location reports 北京, the city_dialog prompt appears.
        SpHelper.selectCity = CitiesTable(310000, "上海", "121.473701,31.230416", "121.473701", "31.230416")
        open()
        val ask = dialog("city_dialog")
        assertEquals("定位显示您在北京，是否切换到该城市？", ask.findViewById<TextView>(R.id.successTv).text)
        click(ask, R.id.confirm)
        waitUntil { text(R.id.mMovieName) == "光影私人影院（国贸店）" }
        assertEquals("北京", SpHelper.selectCity!!.city)
        // Accepting the switch makes 北京 the chosen city and leaves isCheckedCity false.
        assertFalse(SpHelper.isCheckedCity)
    }

    @Test
    fun keepingTheChosenCityShowsItsCinema() {
        SpHelper.selectCity = CitiesTable(310000, "上海", "121.473701,31.230416", "121.473701", "31.230416")
        open()
        click(dialog("city_dialog"), R.id.cancel)
        waitUntil { text(R.id.mMovieName) == "光影私人影院（人民广场店）" }
        // Keeping 上海 sets isCheckedCity, while localCity still records the located 北京.
        assertTrue(SpHelper.isCheckedCity)
        assertEquals("北京", SpHelper.localCity.city)
    }

    @Test
    fun aLocatedCityWithoutCinemasAsksForAnother() {
        // 成都 has no cinemas, so the change_city prompt asks for another city.
        System.setProperty("amap.location.city", "成都")
        System.setProperty("amap.location.lat", "30.572815")
        System.setProperty("amap.location.lng", "104.066801")
        open()
        val ask = dialog("change_city")
        assertEquals("成都暂未开通影院，请选择其他城市", ask.findViewById<TextView>(R.id.successTv).text)
        click(ask, R.id.confirm)
        // Confirming opens the city list with source "home".
        started.let { assertEquals(CityListActivity::class.java.name, it.component!!.className); assertEquals("home", it.getStringExtra("source")) }
    }

    @Test
    fun withoutALocationTheStoredCityIsUsed() {
        // Without a fix, the stored localCity 上海 is used and a toast tells the user to turn
        // location on.
        System.setProperty("amap.location.lat", "")
        SpHelper.localCity = CitiesTable(310000, "上海", "121.473701,31.230416", "121.473701", "31.230416")
        open()
        waitUntil { text(R.id.mMovieName) == "光影私人影院（人民广场店）" }
        // The toast text is read from the message view inside the toast's view.
        assertEquals("定位失败，请打开定位服务", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        assertEquals("上海", SpHelper.localCity.city)
    }
}

/*
 * Exercises the cinema list screen and the city list against the stub server. setUp resets the
 * server and preferences and stores the cities the server reports; openCabin then builds the
 * screen and runs a second of main looper time. Tests find rows by cinema name and cover the route
 * and pick buttons and keyword search. They also cover paging in pages of 20 with an end row,
 * keeping one end row when a search or city change races a frame, and picking a city. Several
 * tests add copies of a seeded cinema to the server's list before opening, so paging has more than
 * one page.
 */
package com.obvenia.mcabin

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.HomeViewModel
import com.obvenia.gaodemap.activity.MMapActivity
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.hot.announced
import com.obvenia.mcabin.entry.CinemaHeadEntry
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.LocalServer
import stubserver.SeedCinema
import testutil.await
import testutil.Screens
import testutil.waitUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CinemaListTest {
    @get:Rule
    val screens = Screens()

    @Before
    fun setUp() {
        LocalServer.reset()
        SPUtils.getInstance().clear()
        // the cities the home tab keeps from cinema/cities
        HomeViewModel().apply { getCitys() }.cityVM.await()!!.data.cities.forEach { LitePalManager.saveCities(it) }
    }

    /** As on a device, the list's 50 ms fullness check runs before the first page arrives. */
    private fun openCabin(intent: Intent = Intent()): MCaBinActivity =
        screens.open(MCaBinActivity::class.java, intent).get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) }

    private fun names(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.shopNameTv)?.text?.toString() }

    private fun row(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.shopNameTv)?.text == name }

    @Test
    fun listsNearbyCinemasFindsByKeywordAndHandsThePickBack() {
        val intent = Intent().putExtra("filmId", "5").putExtra("source1", "影片详情")
        val screen = openCabin(intent)
        val list = screen.findViewById<RecyclerView>(R.id.mCabinRv)
        waitUntil { names(list) == listOf("光影私人影院（国贸店）", "光影私人影院（三里屯店）", "光影私人影院（五道口店）") }
        assertEquals("北京", screen.findViewById<TextView>(R.id.mCityTv).text)

        // The route button opens the map screen with the chosen cinema passed as a serialized
        // GaodeCinema.
        row(list, "光影私人影院（三里屯店）").findViewById<View>(R.id.route).performClick()
        val map = shadowOf(screen.application).nextStartedActivity
        assertEquals(MMapActivity::class.java.name, map.component!!.className)
        assertEquals(2, (map.getSerializableExtra("GaodeCinema") as GaodeCinema).id)

        screen.findViewById<EditText>(R.id.mSearchEt).setText("五道口")
        waitUntil { names(list) == listOf("光影私人影院（五道口店）") }
        // Picking a row stores it as the nearest cinema and finishes with result code 1100,
        // passing back the filmId the screen was opened with.
        row(list, "光影私人影院（五道口店）").performClick()
        assertEquals(3, SpHelper.nearbyCinema!!.id)
        assertEquals(1100, shadowOf(screen).resultCode)
        assertEquals("5", shadowOf(screen).resultIntent.getStringExtra("filmId"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aWordTypedWhileTheEndRowShowsKeepsTheList() {
        val screen = openCabin()
        val list = screen.findViewById<RecyclerView>(R.id.mCabinRv)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        val search = screen.findViewById<EditText>(R.id.mSearchEt)
        search.setText("朝阳")
        // Both results and the end row must be on screen before the new keyword is typed, so the
        // change starts while the end row shows.
        waitUntil { names(list).size == 2 && adapter.footerLayoutCount == 1 }
        search.setText("五道口")
        // a task at a time, as on a device: the end row comes back while the old one still fades out
        repeat(30) { shadowOf(Looper.getMainLooper()).runOneTask() }
        waitUntil { names(list) == listOf("光影私人影院（五道口店）") && adapter.footerLayoutCount == 1 }
    }

    @Test
    fun pagesLoadUntilTheLastThenShowTheEndAndANewSearchPagesAgain() {
        @Suppress("UNCHECKED_CAST")
        val cinemas = LocalServer.state.seed.cinemas as MutableList<SeedCinema>
        (1..25).forEach { cinemas += cinemas[0].copy(id = 100 + it, name = "测试影院$it", latitude = 39.90 + it / 1000.0) }
        val screen = openCabin()
        val list = screen.findViewById<RecyclerView>(R.id.mCabinRv)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Starts recording adapter notices before the first page arrives, so the second page's
        // insert is caught.
        val seen = announced(adapter)
        waitUntil { adapter.data.size == 20 }
        list.scrollToPosition(adapter.itemCount - 1)
        // Scrolling to the last item asks for the next page: 20 plus 8 makes 28.
        waitUntil { adapter.data.size == 28 }
        list.scrollToPosition(adapter.itemCount - 1)
        // A further request finds nothing more, so the end row is added and the count stays at 28.
        waitUntil { adapter.footerLayoutCount == 1 }
        assertEquals(28, adapter.data.size)

        screen.findViewById<EditText>(R.id.mSearchEt).setText("测试影院")
        // A new keyword restarts at the first page and removes the end row: the 25 matches give 20
        // now and 5 after scrolling.
        waitUntil { adapter.data.size == 20 }
        assertEquals(0, adapter.footerLayoutCount)
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data.size == 25 }
        // the second page's rows were reported where they stand
        assertTrue(seen.toString(), "+20,8" in seen)
    }

    @Test
    fun theNextPageOfASearchKeepsItsKeyword() {
        @Suppress("UNCHECKED_CAST")
        val cinemas = LocalServer.state.seed.cinemas as MutableList<SeedCinema>
        (1..24).forEach { cinemas += cinemas[0].copy(id = 100 + it, name = "银幕小屋$it", latitude = cinemas[0].latitude + it / 100.0) }
        val screen = openCabin()
        val list = screen.findViewById<RecyclerView>(R.id.mCabinRv)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        waitUntil { adapter.data.size == 20 && names(list).first() == "光影私人影院（国贸店）" }
        screen.findViewById<EditText>(R.id.mSearchEt).setText("银幕")
        // Waits until only matching rows show, so the next scroll pages the search rather than the
        // full list.
        waitUntil { names(list).isNotEmpty() && names(list).all { it.startsWith("银幕小屋") } }
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data.size == 24 }
        val shown = adapter.data.map { (it as CinemaHeadEntry).t.name }
        // Compared as sets, because only which rows appear is checked, not their order; the second
        // page's 4 rows complete the 24.
        assertEquals((1..24).map { "银幕小屋$it" }.toSet(), shown.toSet())
    }

    @Test
    fun pickingACityStoresItAndReloadsTheCinemaList() {
        val cabin = openCabin()
        val list = cabin.findViewById<RecyclerView>(R.id.mCabinRv)
        waitUntil { names(list).size == 3 }
        cabin.findViewById<View>(R.id.mAddressLinear).performClick()
        // Idling lets the click's start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val open = shadowOf(cabin.application).nextStartedActivity
        assertEquals(CityListActivity::class.java.name, open.component!!.className)

        val cities = Robolectric.buildActivity(CityListActivity::class.java, open).setup().get()
        val rows = cities.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.childCount == 6 }
        val row = { name: String -> (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.mItemTv)?.text == name } }
        // The current city, 北京, carries the check mark.
        assertEquals(View.VISIBLE, row("北京").findViewById<View>(R.id.mCityListCheck).visibility)
        row("上海").performClick()
        // Picking stores the city, marks it as chosen and closes the list; the cinema screen then
        // reloads for 上海.
        assertEquals("上海", SpHelper.selectCity!!.city)
        assertTrue(SpHelper.isCheckedCity)
        assertTrue(cities.isFinishing)
        waitUntil { names(list) == listOf("光影私人影院（人民广场店）") }
        assertEquals("上海", cabin.findViewById<TextView>(R.id.mCityTv).text)
    }

    @Test
    fun aNewCityListedBeforeTheEndRowAsksKeepsOneEndRow() {
        val cabin = openCabin()
        val list = cabin.findViewById<RecyclerView>(R.id.mCabinRv)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        waitUntil { names(list).size == 3 }
        // the request runs at once, so its response waits behind the frame that binds the end row
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            EventBusHelper.sendEvent(MCEvent(EventCode.REFRESH_CITY_INFO_EVENT_CODE, LitePalManager.getCities("上海")))
            // Runs main tasks one at a time only until the list holds the single new cinema, for
            // at most 20 tasks.
            repeat(20) { if (adapter.data.size != 1) shadowOf(Looper.getMainLooper()).runOneTask() }
            // the next frame comes before the row's request and binds the row again
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            waitUntil { names(list) == listOf("光影私人影院（人民广场店）") && adapter.footerLayoutCount == 1 }
        } finally {
            // Restored in finally so later tests get the real IO scheduler.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aLocatedCityWithoutCinemasCannotBePickedAndLeavingFallsBackToTheDefault() {
        // A located city adds one row to the six listed, giving seven; the second row is that
        // city.
        SpHelper.localCity = CitiesTable(0, "成都", "104.066801,30.572815", "104.066801", "30.572815")
        val controller = Robolectric.buildActivity(CityListActivity::class.java).setup()
        val rows = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.childCount == 7 }
        // The located city has no cinemas on the server, so the pick is refused with a toast and
        // the list stays open.
        rows.getChildAt(1).performClick()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("成都暂未开通影院，请选择其他城市", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text)
        assertFalse(controller.get().isFinishing)
        // Leaving without a pick stores the default city.
        controller.pause().stop().destroy()
        assertEquals("北京", SpHelper.selectCity!!.city)
    }
}

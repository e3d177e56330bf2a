/*
 * Robolectric tests of the rich-template tab on the home screen, run against the local server. The
 * tab is added hidden and then shown, and plates load in pages through load-more. Each row is
 * checked by the widget class that draws it and by the text it holds. Helpers open the tab, read
 * the adapter's row count, scroll to a row until its text appears, and pull the refresh layout
 * once the main looper has settled. Other tests cover change notifications, a city change event,
 * an empty refresh, rebound rows, ranking tabs and the buy flow.
 */
package com.mivonia.richtpl

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.mivonia.richtpl.adapter.RichTplAdapter
import com.mivonia.richtpl.ui.RichTplFragment
import com.mivonia.richtpl.ui.widget.BannerView
import com.mivonia.richtpl.ui.widget.M10View
import com.mivonia.richtpl.ui.widget.M11View
import com.mivonia.richtpl.ui.widget.M3View
import com.mivonia.richtpl.ui.widget.M4View
import com.mivonia.richtpl.ui.widget.M5View
import com.mivonia.richtpl.ui.widget.M6View
import com.mivonia.richtpl.ui.widget.M7View
import com.mivonia.richtpl.ui.widget.M8View
import com.mivonia.richtpl.ui.widget.M9View
import com.mivonia.richtpl.ui.widget.RankView
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.couponslib.texts
import com.obvenia.home.HomeActivity
import com.obvenia.hot.announced
import com.obvenia.hot.atCinema
import com.obvenia.hot.dialog
import com.obvenia.hot.main.FilmDetailActivity
import com.obvenia.hot.main.FilmOrderActivity
import com.obvenia.hot.main.SearchResultsActivity
import com.obvenia.hot.pickTomorrow
import com.obvenia.mine.idle
import com.obvenia.mine.lastToast
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.LocalServer
import stubserver.SeedDetail
import stubserver.SeedPlate
import testutil.Screens
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RichTplFragmentTest {
    /**
     * Opens the host activity for each test through the rule.
     */
    @get:Rule
    val screens = Screens()
    private lateinit var activity: HomeActivity
    private lateinit var list: RecyclerView

    /**
     * Runs resetState before every test, so each test starts from the same shared state.
     */
    @Before
    fun setUp() = resetState()

    /** Opens the tab as the main screen does: added hidden (then [whileHidden] runs), then shown. */
    private fun open(whileHidden: (View) -> Unit = {}) {
        activity = screens.open(HomeActivity::class.java).get()
        val rich = MCRouterUtils.getFragment(MCRouterConstant.RICH_TPL) as RichTplFragment
        // Adding and hiding in one commit matches how the main screen keeps tabs, and commitNow
        // creates the view before whileHidden runs.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, rich).hide(rich).commitNow()
        whileHidden(rich.requireView())
        activity.supportFragmentManager.beginTransaction().show(rich).commitNow()
        list = rich.requireView().findViewById(R.id.rvRT)
        // Four rows is the first page, and every test starts from it.
        waitUntil { rows() == 4 }
    }

    /**
     * The count comes from the adapter's data, not from laid-out children, so rows off screen are
     * counted too.
     */
    private fun rows() = (list.adapter as RichTplAdapter).data.size

    /** The row at this position, scrolled into view, once its texts hold this one. */
    private fun row(i: Int, text: String): View {
        // scrollToPosition only requests a layout. The wait lets the holder get bound, and the
        // text check rejects a holder that still shows other content.
        list.scrollToPosition(i)
        waitUntil { list.findViewHolderForAdapterPosition(i)?.itemView?.let { texts(it).contains(text) } == true }
        // The !! holds because the wait above ends only once this holder is found.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun loadMore() = swipe { autoLoadMore() }

    /** Pulls the list as a finger does, once the layout has settled. */
    private fun swipe(pull: SmartRefreshLayout.() -> Boolean) {
        // The idle before the pull lets posted layout work run, and the idle after lets the pull
        // and its posted callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // rootView is searched because srRT is an ancestor of the list, and findViewById only
        // looks at descendants.
        list.rootView.findViewById<SmartRefreshLayout>(R.id.srRT).pull()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * A STYLE_MANAGER_EVENT_CODE event with a null payload acts as a city change here, and the tab
     * reloads from the first page.
     */
    private fun cityChanged() = EventBusHelper.sendEvent(MCEvent<String?>(EventCode.STYLE_MANAGER_EVENT_CODE, null))

    @Test
    fun platesLoadPageByPageEachDrawnByTheWidgetItsTypeNames() {
        open()
        loadMore()
        waitUntil { rows() == 8 }
        loadMore()
        waitUntil { rows() == 11 }
        // Pages of 4, 4 and 3 give 11 rows. One more load-more adds no plates, and the adapter
        // shows its footer instead.
        loadMore()
        waitUntil { (list.adapter as RichTplAdapter).footerLayoutCount == 1 }
        assertEquals(11, rows())
        // Each plate's type picks its widget, so row i must be drawn by this class and show this
        // title.
        val expected = listOf(BannerView::class to "星河彼岸", RankView::class to "好评榜", M4View::class to "独家放映",
            M7View::class to "情侣专场", M9View::class to "合家欢", M3View::class to "燃爆动作", M8View::class to "经典重温",
            M10View::class to "店内活动", M5View::class to "新片速递", M6View::class to "猜你喜欢", M11View::class to "影迷专题")
        // row scrolls each position into view, so plates off screen are bound before their class
        // is checked.
        expected.forEachIndexed { i, (type, text) -> assertEquals(type.java, row(i, text).javaClass) }
    }

    @Test
    fun newAndRefreshedRowsAreAnnouncedToTheList() {
        open()
        // As traced here, loading rows 4 to 7 is recorded as "+4,4". The city change then records
        // "*", followed by "+0,4" when the first page is put back.
        val seen = announced(list.adapter!!)
        loadMore()
        waitUntil { rows() == 8 }
        assertEquals(listOf("+4,4"), seen)
        cityChanged()
        // Waiting for three entries covers both notifications of the reload, not just the first.
        waitUntil { seen.size == 3 }
        assertEquals(listOf("+4,4", "*", "+0,4"), seen)
    }

    @Test
    fun aCityChangeBeforeTheTabIsFirstShownLoadsItsPlatesOnce() {
        // The city change fires while the tab is still hidden. The wait for vRTLoad to be gone
        // shows that this load ended before the tab was first shown.
        open { tab -> cityChanged(); waitUntil { tab.findViewById<View>(R.id.vRTLoad).visibility == View.GONE } }
        loadMore()
        // Using >= rather than == means a duplicate load shows up as too many rows in the final
        // assertion, instead of as a wait that never ends.
        waitUntil { rows() >= 8 }
        loadMore()
        waitUntil { rows() >= 11 }
        // Exactly eleven proves that the hidden-time load and the first show did not both add
        // plates.
        assertEquals(11, rows())
    }

    @Test
    fun aRefreshThatFindsNoPlatesCanBePulledAgain() {
        open()
        @Suppress("UNCHECKED_CAST")
        val plates = LocalServer.state.seed.plates as MutableList<SeedPlate>
        // A copy is kept because clear empties the same list the server reads.
        val kept = plates.toList()
        plates.clear()
        swipe { autoRefresh() }
        // vRTLoad becomes visible as the tab's empty state after a refresh with no plates.
        waitUntil { list.rootView.findViewById<View>(R.id.vRTLoad).visibility == View.VISIBLE }
        plates += kept
        // A refresh after the empty result must still be accepted, and it brings back the first
        // page of four.
        swipe { autoRefresh() }
        waitUntil { rows() == 4 }
    }

    @Test
    fun aPlateViewReusedForMoreItemsShowsThemAll() {
        @Suppress("UNCHECKED_CAST")
        val details = listOf("5", "8").map { id -> LocalServer.state.seed.plates.first { it.id == id }.details as MutableList<SeedDetail> }
        // subList is a view, so clearing it removes the tail from the seed list. toList copies the
        // tail first so it can be added back.
        val rest = details.map { d -> d.subList(1, d.size).let { tail -> tail.toList().also { tail.clear() } } }
        open()
        loadMore()
        waitUntil { rows() == 8 }
        // Rows 4 and 7 are first drawn with a single item each.
        row(4, "三代人的团聚")
        row(7, "新店开业")
        // The tails are restored before the city change, so the reload serves the full detail
        // lists.
        details.zip(rest).forEach { (d, tail) -> d += tail }
        cityChanged()
        waitUntil { rows() == 4 }
        loadMore()
        waitUntil { rows() == 8 }
        // After the reload these rows may be bound to holders used for the one-item versions, and
        // an item past the first must still appear.
        row(4, "一封迟到的信")
        row(7, "合作加盟")
    }

    @Test
    fun rankingTabsSwitchTheirFilmsAndLeadToTheLibraryAndTheDetail() {
        open()
        val rank = row(1, "好评榜")
        val films = rank.findViewById<RecyclerView>(R.id.rvRTRank)
        // titles is a lambda, so each wait reads the children present at that moment.
        val titles = { (0 until films.childCount).map { films.getChildAt(it).findViewById<TextView>(R.id.tvRTTitle).text.toString() } }
        waitUntil { titles() == listOf("深海回声", "星河彼岸", "小镇来信", "城南旧梦", "长夜将明") }
        val tabs = rank.findViewById<TabLayout>(R.id.tbRTRank)
        // Selecting the second tab replaces the film list with that tab's films.
        tabs.getTabAt(1)!!.select()
        waitUntil { titles() == listOf("追光者", "星河彼岸", "深海回声") }
        // The all link must start SearchResultsActivity, and idle lets the click's posted work run
        // first.
        rank.findViewById<View>(R.id.tvRTAll).performClick()
        idle()
        startedActivity(SearchResultsActivity::class.java)
        // Tapping the first cover in the second tab starts the detail screen with that film's id
        // and the source label set by the plate.
        films.getChildAt(0).findViewById<View>(R.id.ivRTRankCover).performClick()
        val detail = startedActivity(FilmDetailActivity::class.java)
        assertEquals("6", detail.getStringExtra("film_id"))
        assertEquals("板块", detail.getStringExtra("source1"))
    }

    @Test
    fun buyingAsksForSignInThenACinemaThenATimeAndCreatesTheOrder() {
        open()
        // buy looks up row 2 again on each tap, because its holder can be rebound between taps.
        val buy = { row(2, "独家放映").findViewById<View>(R.id.ivRTBuy).performClick(); idle() }
        buy()
        // With no user signed in, the first tap only leads to sign-in.
        startedActivity(SignInActivity::class.java)
        val account = signIn()
        buy()
        // Once signed in but with no cinema set, the tap shows the mr_nor_hall toast instead of
        // ordering.
        assertEquals(activity.getString(R.string.mr_nor_hall), lastToast())
        atCinema(1)
        // After atCinema(1), the next tap opens the shop_dialog confirm dialog.
        buy()
        val shop = dialog(activity, "shop_dialog")
        assertEquals("您将在光影私人影院（国贸店）观影，是否确认？", shop.findViewById<TextView>(R.id.successTv).text)
        shop.findViewById<View>(R.id.confirm).performClick()
        // Confirming opens the time dialog, and after pickTomorrow an order is expected on the
        // server.
        pickTomorrow(dialog(activity, "dialog"))
        waitUntil { LocalServer.state.orders.isNotEmpty() }
        val order = LocalServer.state.orders.values.single()
        // The order belongs to the signed-in user and to film 2, the film of this row.
        assertEquals(listOf(account.userId, "2"), listOf(order.userId, order.filmId))
        waitUntil { shadowOf(activity.application).peekNextStartedActivity() != null }
        // The new order's tradeId is passed to the order screen as orderId.
        assertEquals(order.tradeId, startedActivity(FilmOrderActivity::class.java).getStringExtra("orderId"))
        // the cinema stays confirmed and the time stays chosen: the next tap orders at once, is refused
        // (the hall is taken then) and the time is dropped
        buy()
        // Waiting for hallTimeEntry to clear lets the refused request finish first.
        waitUntil { SpHelper.hallTimeEntry == null }
        assertEquals("该时段影厅已被预订，请重新选择时间", lastToast())
        // No second order is stored, and no screen is started for the refused one.
        assertEquals(1, LocalServer.state.orders.size)
        assertNull(shadowOf(activity.application).peekNextStartedActivity())
    }
}

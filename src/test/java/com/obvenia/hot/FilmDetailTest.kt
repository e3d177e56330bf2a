/*
 * Tests the film detail screen, which shows its film inside a dialog fragment and is opened the
 * way a plate item would open it. Each test resets state and makes cinema 1 the chosen cinema.
 * open routes to the detail address with a source map, builds the screen from the started Intent
 * and calls shows. shows waits until the film_detail_dialog dialog exists and displays the film's
 * name. card then holds that dialog's decor view, where text and click look up views. Booking,
 * favourites, recreation and the refusal cases are checked against the local server's orders and
 * accounts.
 */
package com.obvenia.hot

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.entry.film.Source
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.hot.main.FilmDetailActivity
import com.obvenia.hot.main.FilmOrderActivity
import com.obvenia.mcabin.MCaBinActivity
import com.obvenia.mine.idle
import com.obvenia.mine.lastToast
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.resetState
import com.obvenia.mine.signIn
import com.obvenia.mine.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.LocalServer
import testutil.Screens
import testutil.waitUntil
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class FilmDetailTest {
    @get:Rule
    val screens = Screens()
    private lateinit var screen: ActivityController<FilmDetailActivity>
    private lateinit var activity: FilmDetailActivity
    private lateinit var card: View

    @Before
    fun setUp() {
        resetState()
        atCinema(1)
    }

    /** Opens the detail through the address a plate item carries, and waits for the film. */
    private fun open(filmId: String, name: String) {
        // The route's query carries film_id, and the Source map is passed as extras; the detail is
        // then built from the Intent the router started.
        MCRouterUtils.navigationActivity("/movie/detail?film_id=$filmId", Source("板块", "3").toHashMap())
        screen = screens.open(FilmDetailActivity::class.java, startedActivity(FilmDetailActivity::class.java))
        shows(name)
    }

    /** Waits for the screen's detail dialog and its film. */
    private fun shows(name: String) {
        activity = screen.get()
        waitUntil { (activity.supportFragmentManager.findFragmentByTag("film_detail_dialog") as? DialogFragment)?.dialog != null }
        // The dialog has its own window, so its views are looked up there rather than in the
        // activity's hierarchy.
        card = (activity.supportFragmentManager.findFragmentByTag("film_detail_dialog") as DialogFragment).dialog!!.window!!.decorView
        waitUntil { text(R.id.tvFilmName) == name }
    }

    private fun text(id: Int) = card.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        card.findViewById<View>(id).performClick()
        // Idling after the click lets posted work, such as a dialog or a started screen, take
        // effect before the next check.
        idle()
    }

    @Test
    fun bookingConfirmsTheCinemaPicksHallAndTimeThenOpensTheOrder() {
        val account = signIn()
        // the server's day is the last of the year, so tomorrow is in the next one
        val lastDay = LocalDate.now().withMonth(12).withDayOfMonth(31)
        // timeShift is the gap between 10:00 on 31 December of this year and the server's current
        // now, so the server's day becomes that last day.
        LocalServer.state.timeShift = lastDay.atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond() - LocalServer.state.now()
        open("1", "星河彼岸")
        assertEquals(listOf("39.90", "导演：林远", "类型：科幻/冒险", "片长：128分钟"),
            listOf(text(R.id.tvFilmPrice), text(R.id.tvDirectorName), text(R.id.tvMovieGenre), text(R.id.tvMovieTime)))
        click(R.id.btnFilmBuy)
        // shop_dialog asks about the current cinema; confirming it leads on to the hall and time
        // picker in the dialog tagged "dialog".
        dialog(activity, "shop_dialog").findViewById<View>(R.id.confirm).performClick()
        pickTomorrow(dialog(activity, "dialog"))
        waitUntil { activity.isFinishing }
        val order = LocalServer.state.orders.values.single()
        // The single order ties together the signed-in user, film 1 and cinema 1, which was set in
        // setUp.
        assertEquals(listOf(account.userId, "1", 1), listOf(order.userId, order.filmId, order.cinemaId))
        // Picking tomorrow from 31 December of year Y gives 1 January of Y+1 at 14:00.
        assertEquals("${lastDay.year + 1}-01-01 14:00", LocalServer.state.format(order.start))
        val next = startedActivity(FilmOrderActivity::class.java)
        assertEquals(order.tradeId, next.getStringExtra("orderId"))
    }

    @Test
    fun favouriteNeedsSignInThenTogglesOnTheServer() {
        open("1", "星河彼岸")
        val icon = card.findViewById<ImageView>(R.id.ivFilmFavStatus)
        click(R.id.ivFilmFavStatus)
        startedActivity(SignInActivity::class.java)
        val account = signIn()
        click(R.id.ivFilmFavStatus)
        // The icon's drawable level shows the state once the server has answered: 1 after adding
        // the favourite, 0 after removing it.
        waitUntil { icon.drawable.level == 1 }
        assertEquals(listOf("1"), account.favorites)
        click(R.id.ivFilmFavStatus)
        waitUntil { icon.drawable.level == 0 }
        assertTrue(account.favorites.isEmpty())
    }

    @Test
    fun aRecreatedScreenShowsTheDetailAgain() {
        open("1", "星河彼岸")
        screen.recreate()
        shows("星河彼岸")
        // After recreation exactly one film_detail_dialog fragment exists, so the restored dialog
        // is not added a second time.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "film_detail_dialog" })
    }

    @Test
    fun decliningTheCinemaPicksAnotherForAResult() {
        signIn()
        open("5", "深海回声")
        click(R.id.btnFilmBuy)
        dialog(activity, "shop_dialog").findViewById<View>(R.id.cancel).performClick()
        idle()
        // Declining the cinema starts a picker for a result, with request code 1200.
        val pick = startedForResult(activity)
        assertEquals(1200, pick.requestCode)
        // The cabin screen is built from that same Intent; tapping the named cinema's row sets
        // nearbyCinema to 3, and its result code and Intent are then handed back to the detail.
        val cabin = screens.open(MCaBinActivity::class.java, pick.intent).get()
        val list = cabin.findViewById<RecyclerView>(R.id.mCabinRv)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.find { it.findViewById<TextView>(R.id.shopNameTv)?.text == "光影私人影院（五道口店）" } }
        waitUntil { row() != null }
        row()!!.performClick()
        waitUntil { SpHelper.nearbyCinema?.id == 3 }
        shadowOf(activity).receiveResult(pick.intent, shadowOf(cabin).resultCode, shadowOf(cabin).resultIntent)
        val change = dialog(activity, "change_cinema")
        // The change_cinema dialog names the new cinema; confirming leads on to the picker dialog,
        // while insureCinema still reads "1".
        assertEquals("已为您切换到光影私人影院（五道口店），是否确认在该门店观影？", change.findViewById<TextView>(R.id.successTv).text)
        change.findViewById<View>(R.id.confirm).performClick()
        dialog(activity, "dialog")
        assertEquals("1", SpHelper.insureCinema)
    }

    @Test
    fun bookingStopsWithoutSignInOrCinemaAndForAFilmOffSale() {
        // With no cinema set and no one signed in, the first buy opens sign-in, the second shows
        // the no-hall toast, and no order is created.
        SpHelper.nearbyCinema = null
        open("2", "长夜将明")
        click(R.id.btnFilmBuy)
        startedActivity(SignInActivity::class.java)
        signIn()
        click(R.id.btnFilmBuy)
        assertEquals(activity.getString(R.string.mr_nor_hall), lastToast())
        assertTrue(LocalServer.state.orders.isEmpty())
        // Film 8 is off sale, so its buy button is disabled and shows the pause-booking label.
        open("8", "风起时")
        assertFalse(card.findViewById<View>(R.id.btnFilmBuy).isEnabled)
        assertEquals("暂停预订", text(R.id.btnFilmBuy))
    }
}

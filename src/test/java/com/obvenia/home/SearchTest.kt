/*
 * Robolectric tests drive the search screen and its results screen against the local stub server.
 * Hot words load into one list, and a submitted word is saved to history and forwarded in an
 * Intent to the results screen, where a row opens the film detail. Each test starts from a reset
 * server and an emptied preferences store, so history and paging do not carry over between tests.
 * The helpers read the text of the attached RecyclerView rows, and submit a word through the
 * editor's search action, returning whatever activity that started.
 */
package com.obvenia.home

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.db.LitePalManager
import com.obvenia.hot.announced
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.LocalServer
import stubserver.SeedFilm
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() {
        // Resetting both stores keeps one test's saved words and seeded films from changing the
        // next test's counts.
        LocalServer.reset()
        SPUtils.getInstance().clear()
    }

    /**
     * Only children currently attached to the RecyclerView are read, so this reflects laid-out
     * rows, not the adapter's full data; rows without the given id are dropped by mapNotNull.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    private fun search(activity: SearchActivity, word: String): Intent? {
        // Setting the text and then firing IME_ACTION_SEARCH goes through the same editor-action
        // path as the keyboard's search key; nextStartedActivity is null when nothing was started,
        // as for an empty word.
        activity.findViewById<EditText>(R.id.mSearchEt).apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun searchKeepsHistoryShowsHotWordsAndOpensAFilm() {
        routeStandIn("/movie/detail")
        // The source2 extra given here is expected to travel unchanged onto the results Intent and
        // later onto the detail Intent.
        val screen = Robolectric.buildActivity(SearchActivity::class.java, Intent().putExtra("source2", "首页")).setup()
        val hot = screen.get().findViewById<RecyclerView>(R.id.mHotSearchRl)
        waitUntil { texts(hot, R.id.name).size == 5 }
        assertEquals(listOf("星河彼岸", "深海回声", "追光者", "长夜将明", "城南旧梦"), texts(hot, R.id.name))

        val open = search(screen.get(), "星河")!!
        assertEquals(SearchMovieActivity::class.java.name, open.component!!.className)
        assertEquals("首页", open.getStringExtra("source2"))
        // kept for the next visit
        val history = Robolectric.buildActivity(SearchActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.mHistoryRl)
        waitUntil { texts(history, R.id.commonSearchBodyTv) == listOf("星河") }

        // The results screen is built from the very Intent the search screen started, so it
        // receives the same word and source2.
        val results = Robolectric.buildActivity(SearchMovieActivity::class.java, open).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.mCommonMovieRv)
        waitUntil { texts(list, R.id.mCommonMovieNameTv) == listOf("星河彼岸") }
        list.getChildAt(0).performClick()
        // The detail Intent carries the film id, a source1 set by the results screen, and the
        // source2 handed down from the search screen.
        val detail = shadowOf(results.application).nextStartedActivity
        assertEquals("1", detail.getStringExtra("film_id"))
        assertEquals("搜索", detail.getStringExtra("source1"))
        assertEquals("首页", detail.getStringExtra("source2"))
    }

    @Test
    fun emptyWordIsRefusedAndHistoryIsKeptOnceFoldedAndCleared() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // An empty word starts nothing; instead a toast appears, whose custom view is searched for
        // its message TextView.
        assertNull(search(screen, ""))
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("请输入搜索内容", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text)

        // Eight submissions with one repeat give 7 stored words, so a repeated word is kept only
        // once.
        listOf("一", "二", "一", "三", "四", "五", "六", "七").forEach { search(screen, it) }
        assertEquals(7, LitePalManager.getHistoricalSearchText(1).size)
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val view = again.get().window.decorView
        val history = view.findViewById<RecyclerView>(R.id.mHistoryRl)
        // A fresh screen shows only 6 of the 7 stored words until mHistoryIv is clicked, which
        // then unfolds the list to all 7.
        assertEquals(6, history.adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mHistoryIv).visibility)
        view.findViewById<View>(R.id.mHistoryIv).performClick()
        waitUntil { history.adapter!!.itemCount == 7 }

        // Clearing hides the whole history block and also empties the stored words.
        view.findViewById<View>(R.id.mClear).performClick()
        waitUntil { view.findViewById<View>(R.id.mHistoryCl).visibility == View.GONE }
        assertEquals(0, LitePalManager.getHistoricalSearchText(1).size)
        // a new word, then back from its results
        search(again.get(), "八")
        // Pausing and resuming is expected to reload history, so the block shows again once a new
        // word has been saved.
        again.pause().resume()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mHistoryCl).visibility)
    }

    @Test
    fun resultPagesStopAtTheLastWithAnEndFooterAndANewWordStartsAgain() {
        // The seed list is extended with 16 copies of the first film, ids 101 to 116 and names 片单1
        // to 片单16, and the assertions expect exactly these 16 to match the word.
        @Suppress("UNCHECKED_CAST")
        val films = LocalServer.state.seed.films as MutableList<SeedFilm>
        (1..16).forEach { films += films[0].copy(id = "${100 + it}", film_name = "片单$it") }
        val results = Robolectric.buildActivity(SearchMovieActivity::class.java, Intent().putExtra("search_title", "片单")).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.mCommonMovieRv)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // The first page holds 10 rows.
        waitUntil { adapter.data.size == 10 }
        val seen = announced(adapter)
        // Scrolling to the last item loads the next page, so 10 + 6 = 16; the second round finds
        // no more rows and the count stays at 16.
        repeat(2) {
            list.scrollToPosition(adapter.itemCount - 1)
            waitUntil { adapter.data.size == 16 }
        }
        // One more scroll past the last page adds an end footer instead of rows.
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.footerLayoutCount == 1 }
        assertEquals(16, adapter.data.size)
        assertEquals("+10,6", seen.first())
        // a new word starts at its own first page
        results.findViewById<EditText>(R.id.mSearchEt).setText("山海")
        waitUntil { texts(list, R.id.mCommonMovieNameTv) == listOf("山海之间") }
    }
}

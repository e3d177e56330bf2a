/*
 * Tests the film library search screen, reached through its router path, with its grid of films
 * and three filter rows for type, zone and year. The filter labels come from the server. Helpers
 * read the grid adapter's film names and each row's label data, and filter taps a label and waits
 * for the grid to hold exactly the expected films. One test checks the labels, the full list of
 * eight films, the end of paging and the poster link. The other combines filters down to an empty
 * result and back.
 */
package com.obvenia.hot

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.entry.search.TypeDataEntry
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.couponslib.texts
import com.obvenia.hot.adapter.MCSearchLibAdapter
import com.obvenia.hot.main.FilmDetailActivity
import com.obvenia.hot.main.SearchResultsActivity
import com.obvenia.mine.idle
import com.obvenia.mine.resetState
import com.obvenia.mine.startedActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.Screens
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchResultsActivityTest {
    @get:Rule
    val screens = Screens()
    private lateinit var activity: SearchResultsActivity

    @Before
    fun setUp() {
        resetState()
        // Navigation only records the start; startedActivity returns its intent, so the screen is
        // built as the router would launch it.
        ARouter.getInstance().build(MCRouterConstant.SEARCH_LIB_ACTIVITY).navigation(RuntimeEnvironment.getApplication())
        activity = screens.open(SearchResultsActivity::class.java, startedActivity(SearchResultsActivity::class.java)).get()
    }

    private val grid get() = activity.findViewById<RecyclerView>(R.id.searchRv)

    private fun films() = (grid.adapter as MCSearchLibAdapter).data.map { it.film_name }

    @Suppress("UNCHECKED_CAST")
    private fun labels(row: Int) = (grid.findViewById<RecyclerView>(row).adapter as BaseQuickAdapter<TypeDataEntry, *>).data

    /** Taps the label of a filter row and waits for the films it leaves. */
    private fun filter(row: Int, label: String, vararg expected: String) {
        val rv = grid.findViewById<RecyclerView>(row)
        val i = labels(row).indexOfFirst { it.flag == label }
        // Labels off screen have no view holder, so the row scrolls and idles before the click.
        rv.scrollToPosition(i)
        idle()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        // Exactly one label in the row must be selected after the tap.
        assertEquals(listOf(label), labels(row).filter { it.isSelect }.map { it.flag })
        waitUntil { films() == expected.toList() }
    }

    @Test
    fun filtersFromTheServerAndAllFilmsWhosePosterOpensTheDetail() {
        // Seven year labels and eight films mean both the filters and the first page have arrived.
        waitUntil { labels(R.id.searchYear).size == 7 && films().size == 8 }
        assertEquals(listOf("全部", "剧情", "爱情"), labels(R.id.searchType).take(3).map { it.flag })
        assertEquals(listOf("全部", "中国大陆", "中国香港", "中国台湾", "美国", "日本"), labels(R.id.searchZone).map { it.flag })
        assertEquals("2023", labels(R.id.searchYear)[1].flag)
        assertEquals("星河彼岸", grid.getChildAt(1).findViewById<TextView>(R.id.mCommonGridBigTitle).text)
        // one page holds them all: loading more ends the list
        activity.findViewById<SmartRefreshLayout>(R.id.searchTRL).autoLoadMore()
        // Two seconds of looper time let the load-more run and its reply come back; one footer
        // then marks the end of the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { (grid.adapter as MCSearchLibAdapter).footerLayoutCount == 1 }
        grid.getChildAt(1).findViewById<View>(R.id.mCommonGridBigIv).performClick()
        assertEquals("1", startedActivity(FilmDetailActivity::class.java).getStringExtra("film_id"))
    }

    @Test
    fun filtersCombineAndAnEmptyResultShowsTheEmptyState() {
        waitUntil { labels(R.id.searchYear).size == 7 && films().size == 8 }
        // Each filter narrows what the earlier ones left: 3 films of this type, one of them from
        // this zone, and none from 2021.
        filter(R.id.searchType, "剧情", "长夜将明", "山海之间", "城南旧梦")
        filter(R.id.searchZone, "中国香港", "城南旧梦")
        filter(R.id.searchYear, "2021")
        val empty = activity.findViewById<View>(R.id.searchLoadMSV)
        waitUntil { empty.visibility == View.VISIBLE && texts(empty).contains("暂无数据") }
        filter(R.id.searchYear, "全部", "城南旧梦")
        // Choosing 全部 again hides the empty state as soon as the film is back.
        assertEquals(View.GONE, empty.visibility)
        filter(R.id.searchType, "全部", "城南旧梦")
        filter(R.id.searchZone, "全部", "星河彼岸", "长夜将明", "山海之间", "城南旧梦", "深海回声", "追光者", "小镇来信", "风起时")
    }
}

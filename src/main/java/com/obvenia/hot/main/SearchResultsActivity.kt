/*
 * Shows film search results in a three-column grid, with three horizontal filter rows (zone, type
 * and year) in its header, and pages through them with pull-to-refresh and load-more. initView
 * builds the views, fills the filter rows from a label request, runs a first search and wires the
 * listeners. Each filter tap or refresh resets page to 1 and calls searchData, while load-more
 * increments page first. searchData reads the selected entry of each filter list, may log a click
 * event, requests one page and, in its observer, either replaces or appends to mList. The filter
 * lists, mList and page are shared state that all these paths read and change.
 */
package com.obvenia.hot.main

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.search.SearchFilmData
import com.obvenia.common.entry.search.SearchMovieFilm
import com.obvenia.common.entry.search.TypeDataEntry
import com.obvenia.common.model.FilmViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.obvenia.hot.R
import com.obvenia.hot.adapter.MCSearchHeaderTypeAdapter
import com.obvenia.hot.adapter.MCSearchLibAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlinx.android.synthetic.main.activity_search_results.*

@Route(path = MCRouterConstant.SEARCH_LIB_ACTIVITY)
class SearchResultsActivity : BaseActivity() {
    private var searchMovieData: SearchFilmData? = null
    // Pages start at 1. Filter taps and refresh reset page to 1, and onLoadMore increments it
    // before its bounds check.
    private var page = 1
    // Nine items per request fill three rows of the three-column grid.
    private var pageSize = 9
    private var isLoading = true
    private val hotFilmVM = FilmViewModel()
    private var mList = arrayListOf<SearchMovieFilm>()
    // The adapter holds mList itself, so the observer changes mList in place and then notifies the
    // adapter.
    private var mAdapterMovie = MCSearchLibAdapter(mList)
    // This view is set in initRv. searchData removes it from the adapter, so initRv has to run
    // before any search.
    private lateinit var footView: View
    // Each filter list is also the data of its header adapter. The click handlers flip isSelect on
    // these same entries, and searchData reads it back.
    private var mZoneList = arrayListOf<TypeDataEntry>()
    private var mYearList = arrayListOf<TypeDataEntry>()
    private var mTypeList = arrayListOf<TypeDataEntry>()
    private var adapterZoneAdapter = MCSearchHeaderTypeAdapter(mZoneList)
    private var adapterYearAdapter = MCSearchHeaderTypeAdapter(mYearList)
    private var adapterTypeAdapter = MCSearchHeaderTypeAdapter(mTypeList)

    companion object {
        /** 三种点击类型 */
        const val TYPE_C = "1003"
        // These values are passed to searchData as clickType and sent as the event type of the
        // analytics ClickEvent.
        const val TYPE_T = "1004"
        const val TYPE_Y = "1005"
    }

    override fun getLoadingView(): MCLoadStateView {
        // This is the same state view that startLoading shows and the search observer hides or
        // switches to an error.
        return findViewById<MCLoadStateView>(R.id.searchLoadMSV)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_results
    }

    override fun initView() {
        // startLoading runs first so the loading view shows until the first result arrives. initRv
        // must come before loadData and searchData because footView and the header adapters must
        // exist.
        startLoading()
        searchDefaultBar.setTitle(R.string.search_results)
        searchDefaultBar.setEndIv(R.drawable.ic_search_gray)
        initRv()
        loadData()
        searchData()
        bindEvent()
    }

    /** 绑定事件 */
    private fun bindEvent() {
        /** 地区选择 */
        adapterZoneAdapter.setOnItemClickListener { _, _, position ->
            val typeDataEntry = mZoneList[position]
            // The tapped entry becomes selected, and every entry with a different flag is cleared.
            // page returns to 1, and searchData(false, ...) replaces the grid rather than
            // appending. For example, tapping a zone while 全部 was selected clears 全部, so the next
            // request sends that zone.
            typeDataEntry.isSelect = true
            page = 1
            for (entry in mZoneList) {
                if (entry.flag != typeDataEntry.flag) {
                    entry.isSelect = false
                }
            }
            adapterZoneAdapter.notifyDataSetChanged()
            searchData(false, TYPE_C)
        }
        /** 电影类型选择 */
        adapterTypeAdapter.setOnItemClickListener { _, _, position ->
            val typeDataEntry = mTypeList[position]
            // This is the same single-selection step as the zone row, logged as TYPE_T.
            typeDataEntry.isSelect = true
            page = 1
            for (entry in mTypeList) {
                if (entry.flag != typeDataEntry.flag) {
                    entry.isSelect = false
                }
            }
            adapterTypeAdapter.notifyDataSetChanged()
            searchData(false, TYPE_T)
        }
        adapterYearAdapter.setOnItemClickListener { _, _, position ->
            val typeDataEntry = mYearList[position]
            // This is the same single-selection step as the zone row, logged as TYPE_Y.
            typeDataEntry.isSelect = true
            page = 1
            for (entry in mYearList) {
                if (entry.flag != typeDataEntry.flag) {
                    entry.isSelect = false
                }
            }
            adapterYearAdapter.notifyDataSetChanged()
            searchData(false, TYPE_Y)
        }
        /** 刷新与加载更多 */
        searchTRL.setOnMultiPurposeListener(
            object : SimpleMultiPurposeListener() {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // If no search response has arrived yet, searchMovieData is null and the !!
                    // throws. The catch below then only stops the load-more animation.
                    try {
                        super.onLoadMore(refreshLayout)
                        // page advances before the check. With total_pages 2, the first pull
                        // requests page 2. The second pull makes page 3, fails the check and ends
                        // paging with the footer. page stays past the end until a refresh or
                        // filter tap resets it.
                        page++
                        if (page <= searchMovieData?.total_pages!! &&
                            mList.size <= searchMovieData?.total_count!!
                        ) {
                            searchData(true)
                        } else {
                            searchTRL.finishLoadMore()
                            searchTRL.setEnableLoadMore(false)
                            if (mAdapterMovie.data.isNotEmpty()) {
                                // The footer is added only when there are results, so an empty
                                // search shows just the state view.
                                mAdapterMovie.addFooterView(footView)
                            }
                            if (isLoading) {
                                isLoading = false
                            }
                        }
                    } catch (e: Exception) {
                        searchTRL.finishLoadMore()
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // This undoes what the end branch of onLoadMore did (page, load-more flag and
                    // footer), then fetches page 1 again.
                    page = 1
                    isLoading = true
                    searchTRL.setEnableLoadMore(true)
                    mAdapterMovie.removeFooterView(footView)
                    searchData()
                }
            }
        )
        // The toolbar end icon opens the search route and passes source2 as an extra.
        searchDefaultBar.findViewById<ImageView>(R.id.toolbarEndIv).setOnClickListener {
            MCRouterUtils.navigationActivity(
                "/home/search",
                hashMapOf("source2" to "全部影片")
            )
        }
    }

    /** 设置数据 */
    private fun loadData() {
        // Each row starts with a selected 全部 entry at index 0. searchData treats 全部 as no filter,
        // so the first search is unfiltered.
        mTypeList.add(0, TypeDataEntry(true, "全部"))
        mYearList.add(0, TypeDataEntry(true, "全部"))
        mZoneList.add(0, TypeDataEntry(true, "全部"))
        hotFilmVM.getSearchResultsLabel()
        hotFilmVM.searchResultsLabelVM.observe(
            this,
            {
                // Labels from the response are appended after 全部, unselected, and each header
                // adapter is then notified.
                for (type in it.data.type) {
                    mTypeList.add(TypeDataEntry(false, type))
                }
                for (year in it.data.year) {
                    // Year labels pass through toInt before they are stored, so year flags hold
                    // the integer form.
                    mYearList.add(TypeDataEntry(false, year.toInt().toString()))
                }
                for (zone in it.data.zone) {
                    mZoneList.add(TypeDataEntry(false, zone))
                }
                adapterZoneAdapter.notifyDataSetChanged()
                adapterTypeAdapter.notifyDataSetChanged()
                adapterYearAdapter.notifyDataSetChanged()
            }
        )
    }

    /** 搜索数据
     * @param loadMore true 加载更多
     */
    private fun searchData(loadMore: Boolean = false, clickType: String = "") {
        // Every search re-enables load-more and drops the end footer, so a new filter can page
        // again after an earlier one reached its end.
        searchTRL.setEnableLoadMore(true)
        mAdapterMovie.removeFooterView(footView)
        /** 分区 */
        var zone = ""
        // If several entries are selected, the last non-全部 one in list order wins. If only 全部 is
        // selected, zone stays empty, which is sent as no zone filter.
        for (entry in mZoneList) {
            if (entry.isSelect) {
                if (entry.flag != "全部") {
                    zone = entry.flag
                }
            }
        }
        /** 类型 */
        var type = ""
        // The same rule as for zone applies: an empty value means no type filter.
        for (entry in mTypeList) {
            if (entry.isSelect) {
                if (entry.flag != "全部") {
                    type = entry.flag
                }
            }
        }
        /** 年份 */
        var year = ""
        // The same rule as for zone applies: an empty value means no year filter.
        for (entry in mYearList) {
            if (entry.isSelect) {
                if (entry.flag != "全部") {
                    year = entry.flag
                }
            }
        }
        // An analytics event is sent only for filter taps. The first search, refresh and load-more
        // pass no clickType.
        if (clickType.isNotEmpty()) {
            // The event action is the chosen value, or 全部 when that filter is cleared. Any other
            // non-empty clickType reports zone.
            val action = when (clickType) {
                TYPE_C -> {
                    if (zone == "") {
                        "全部"
                    } else {
                        zone
                    }
                }
                TYPE_T -> {
                    if (type == "") {
                        "全部"
                    } else {
                        type
                    }
                }
                TYPE_Y -> {
                    if (year == "") {
                        "全部"
                    } else {
                        year
                    }
                }
                else -> {
                    zone
                }
            }
            StatisticalMethod.apply {
                clickEvent(
                    ClickEvent("", clickType, "", "", "", action)
                )
            }
        }
        // title is always empty, so the results depend only on page, page_size and the three
        // filters.
        hotFilmVM.getSearchResults(
            hashMapOf<String, String>(
                "version" to "1.3",
                "title" to "",
                "page" to "$page",
                "page_size" to "$pageSize",
                "type" to type,
                "zone" to zone,
                "year" to year
            )
        )
        hotFilmVM.searchResultsVM.observe(
            this,
            {
                searchMovieData = it.data
                // When loadMore is true, the page is appended and the load-more animation ends.
                // Otherwise the grid is replaced and the refresh animation ends.
                if (loadMore) {
                    searchTRL.finishLoadMore()
                    mList.addAll(it.data.films)
                    // The adapter has a header at position 0, so the first new film sits at the
                    // old size plus 1. With 9 films and 9 new ones, mList.size is 18 and insertion
                    // starts at 18 - 9 + 1 = 10, with a count of 9.
                    mAdapterMovie.notifyItemRangeInserted(
                        mList.size - it.data.films.size + 1,
                        it.data.films.size
                    )
                } else {
                    searchTRL.finishRefresh()
                    mList.clear()
                    mList.addAll(it.data.films)
                    mAdapterMovie.notifyDataSetChanged()
                }
                // The state view follows the films of this response. An empty page shows
                // error(STATE_DATA_NULL); otherwise the loading view started in initView is hidden.
                if (it.data.films.isEmpty()) {
                    searchLoadMSV.visibility = View.VISIBLE
                    searchLoadMSV.endAnimation()
                    searchLoadMSV.error(MCLoadStateView.STATE_DATA_NULL)
                } else {
                    searchLoadMSV.visibility = View.GONE
                    searchLoadMSV.endAnimation()
                }
            }
        )
    }

    /** 初始化 RV */
    private fun initRv() {
        footView = View.inflate(this, R.layout.common_load_finish, null)
        // The grid has three columns. The header view added below takes adapter position 0, ahead
        // of the films.
        searchRv.layoutManager = GridLayoutManager(this, 3)
        searchRv.isNestedScrollingEnabled = false
        searchRv.adapter = mAdapterMovie
        val headerView = LayoutInflater.from(this).inflate(R.layout.search_header_layout, null)
        mAdapterMovie.addHeaderView(headerView)
        initHeader(headerView)
    }

    // Attaches the three filter adapters to horizontal lists inside the grid header, so the filter
    // rows scroll along with the results.
    private fun initHeader(headerView: View) {
        val zoneManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val typeManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val yearManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val zoneRv = headerView.findViewById<RecyclerView>(R.id.searchZone)
        val typeRv = headerView.findViewById<RecyclerView>(R.id.searchType)
        val yearRv = headerView.findViewById<RecyclerView>(R.id.searchYear)
        zoneRv.layoutManager = zoneManager
        typeRv.layoutManager = typeManager
        yearRv.layoutManager = yearManager
        zoneRv.adapter = adapterZoneAdapter
        typeRv.adapter = adapterTypeAdapter
        yearRv.adapter = adapterYearAdapter
    }

    // Shows the state view with its animation. The search observer later hides it or switches it
    // to the empty-data error.
    private fun startLoading() {
        searchLoadMSV.visibility = View.VISIBLE
        searchLoadMSV.startAnimation()
    }
}

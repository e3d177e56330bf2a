/*
 * Shows paged movie search results for a keyword taken first from the launching intent and then
 * from each edit of the search box. Each search resets currPage to 1 and asks HomeViewModel for a
 * page. Its movieVM LiveData delivers results that either replace the list or, when paging, are
 * appended to it, and it shows the load-state view when a page is empty. The adapter's load-more
 * listener moves to the next page while pages remain. Otherwise it ends paging and adds a single
 * end-of-list footer, tracked by isLoading. Tapping a result opens the movie detail route with
 * that film's id.
 */
package com.obvenia.home

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.film.Source
import com.obvenia.common.entry.search.MovieTitle
import com.obvenia.common.entry.search.SearchFilmData
import com.obvenia.common.entry.search.SearchMovieFilm
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.home.adapter.SearchMovieTitleAdapter

class SearchMovieActivity : BaseActivity(), MCLoadStateView.OnReloadClickListener {

    private val homeVM: HomeViewModel = HomeViewModel()
    private val mList = ArrayList<SearchMovieFilm>()
    private var currPage = 1
    private var source2 = ""
    /**
     * True while the end-of-list footer is not attached; it is cleared when the footer is added
     * and set back to true when clearing the search removes the footer.
     */
    private var isLoading = true
    private var title = ""
    /**
     * Holds the last page delivered by the observer, and the load-more listener reads its totals;
     * as a lateinit it must be set before that listener runs, or the read throws.
     */
    private lateinit var searchFilmData: SearchFilmData
    private lateinit var mAdapter: SearchMovieTitleAdapter
    /**
     * The footer is inflated once and reused, so adding and removing it act on the same instance.
     */
    var view: View? = null

    override fun getLoadingView(): MCLoadStateView? {
        return findViewById<MCLoadStateView>(R.id.mCommonMovieMsv)
            .apply {
                setReloadClickListener(this@SearchMovieActivity)
            }
    }

    /**
     * Retries with title, which holds the keyword from the intent rather than the text typed
     * since.
     */
    override fun onReloadClick() {
        loadData(title)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_movie
    }

    override fun initView() {
        view = View.inflate(this, R.layout.common_load_finish, null)
        try {
            // A missing extra makes the non-null assignment throw, and the catch keeps the empty
            // defaults; a missing title also skips reading source2.
            title = intent.getStringExtra("search_title")
            source2 = intent.getStringExtra("source2")
        } catch (e: Exception) {
        }
        // The adapter is built after the extras are read, so it receives the intent's source2.
        mAdapter = SearchMovieTitleAdapter(this, mList, source2)
        initRecycler()

        findViewById<EditText>(R.id.mSearchEt).setText(title)
        findViewById<EditText>(R.id.mSearchEt).setSelection(title.length)
        findViewById<EditText>(R.id.mSearchEt).hint = resources.getString(R.string.common_search_movie)
        loadData(title)

        bindEvent()

        findViewById<EditText>(R.id.mSearchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit that leaves non-empty text starts a new search from page 1.
                if (!TextUtils.isEmpty(s)) {
                    currPage = 1
                    loadData(s.toString())
                } else {
                    currPage = 1
                    findViewById<EditText>(R.id.mSearchEt).hint = resources.getString(R.string.common_search_movie)
                    // The footer is removed only if it was added, and it may then be added again
                    // later.
                    if (!isLoading) {
                        mAdapter.removeFooterView(view)
                        isLoading = true
                    }
                    mList.clear()
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    private fun bindEvent() {
        findViewById<TextView>(R.id.mCancle).setOnClickListener {
            finish()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            try {
                // position indexes mList directly because the adapter was built on that same list.
                val data = Source("搜索", source2).toHashMap()
                data["film_id"] = mList[position].id
                MCRouterUtils.navigationActivity("/movie/detail", data)

            } catch (e: Exception) {
            }
        }

    }

    /**
     * Requests the current page and installs a fresh load-more listener, so paging uses this
     * keyword.
     */
    private fun loadData(keyword: String) {
        loadMoreData(keyword)

        mAdapter.setOnLoadMoreListener({
            // Example: with total_pages 3 and currPage 2, page 3 is fetched; once currPage is 3,
            // paging stops.
            if (searchFilmData.total_pages > currPage) {
                currPage++
                loadMoreData(keyword, isLoadMore = true)
            } else {
                mAdapter.loadMoreEnd()
                mAdapter.setEnableLoadMore(false)
                // Show the end-of-list footer once, only for result lists longer than 15
                if (isLoading && searchFilmData.total_count > 15) {
                    mAdapter.addFooterView(view)
                    isLoading = false
                }
            }
        }, findViewById(R.id.mCommonMovieRv))
    }


    private fun loadMoreData(keyword: String, isLoadMore: Boolean = false) {
        homeVM.getSearchData(keyword, currPage)
        homeVM.movieVM.observe(this, Observer<MovieTitle> {
            if (it == null) return@Observer
            searchFilmData = it.data
            val films = it.data.films
            // An empty page clears everything shown, including earlier pages, and shows the
            // no-data state.
            if (films.isEmpty()) {
                mList.clear()
                mAdapter.notifyDataSetChanged()
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).error(MCLoadStateView.STATE_DATA_NULL)
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).visibility = View.VISIBLE
                return@Observer
            }

            findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).hideError()
            findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).visibility = View.GONE

            // Paging results are appended and the method returns before the replace path below.
            if (isLoadMore) {
                mList.addAll(films)
                // Example: 10 items plus 5 new gives size 15, so the range starts at 10 for 5
                // items. It is announced first, so loadMoreComplete then redraws the load-more
                // row where it now is.
                mAdapter.notifyItemRangeInserted(mList.size - films.size, films.size)
                mAdapter.loadMoreComplete()
                return@Observer
            }
            // A first-page result replaces the list wholesale and is redrawn with
            // notifyDataSetChanged.
            mList.clear()
            mList.addAll(films)
            if (mList.isEmpty()) {
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).visibility = View.VISIBLE
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).error(MCLoadStateView.STATE_DATA_NULL, keyword)
            } else if (findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).visibility == View.VISIBLE) {
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).visibility = View.GONE
                findViewById<MCLoadStateView>(R.id.mCommonMovieMsv).endAnimation()
            }
            mAdapter.notifyDataSetChanged()
        })
    }

    private fun initRecycler() {
        // Called after mAdapter is built, because this attaches that adapter.
        findViewById<RecyclerView>(R.id.mCommonMovieRv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.mCommonMovieRv).adapter = mAdapter
    }

}

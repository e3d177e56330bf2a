/*
 * Runs the search screen, where submitting a query with the keyboard's search action opens
 * SearchMovieActivity and stores the query in local search history. History rows are reloaded from
 * LitePal on every resume into mAllList, and mList holds the part that is shown, which is the
 * first six entries while folded. Hot searches are requested once through HomeViewModel and shown
 * as a ranked list. Tapping a history chip or a hot item runs the same start() path as typing a
 * query.
 */
package com.obvenia.home

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.db.HistoricalSearchTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.sdk27.coroutines.onClick

@ARouterAnnotation
@Route(path = MCRouterConstant.SEARCH)
class SearchActivity : BaseActivity() {
    /**
     * Forwarded unchanged as the "source2" extra whenever start() opens the results screen.
     */
    @Autowired
    @JvmField
    var source2: String? = ""  //  上个页面source

    private var mAdapter: BaseQuickAdapter<HistoricalSearchTable, BaseViewHolder>? = null
    private var mHotAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    private val mHotList = arrayListOf<String>()
    /**
     * Keys this screen's history: queries are saved with it, read and deleted with it as a Long,
     * and it is also sent as the "search_flag" extra.
     */
    private val flag = 1

    private var mList = arrayListOf<HistoricalSearchTable>()        // 需要显示的数据 mList
    private var mAllList = arrayListOf<HistoricalSearchTable>()     // 全部数据
    private var mUnfold = true                                      // 控制用户是否自己点了展开和收起 true:折叠，false:展开

    private val homeVM = HomeViewModel()

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        bindEvent()
        initSearch()
        bindHotRl()
        getHotSearch()
    }

    /**
     * Rebuilding history here, and not only in initView, makes a query saved just before leaving
     * for the results screen show up on return; mUnfold keeps the fold state across resumes.
     */
    override fun onResume() {
        super.onResume()
        bindHistoryRl()
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    /**
     * 事件绑定
     */
    private fun bindEvent() {
        // With an empty field Cancel leaves the screen; otherwise it only clears the text and
        // stays.
        mCancle.onClick {
            KeyboardUtils.hideSoftInput(mCancle)
            if (TextUtils.isEmpty(mSearchEt.text.toString())) {
                onBackPressed()
            } else {
                mSearchEt.setText("")
            }
        }

        // Only the shown list is emptied in memory; mAllList keeps its old rows until the next
        // bindHistoryRl reloads it from the now-emptied table.
        mClear.onClick {
            mList.clear()
            mHistoryCl.visibility = View.GONE
            mAdapter?.setNewData(mList)
            LitePalManager.deleteHistoricalSearch(flag.toLong())
        }

        // The icon points down while folded and up while expanded.
        mHistoryIv.onClick {
            mUnfold = !mUnfold
            unfold(mUnfold)
            mHistoryIv.setImageResource(if (mUnfold) R.drawable.ic_mini_down else R.drawable.ic_mini_up)
        }
    }

    /**
     * 搜索
     */
    private fun initSearch() {
        // An empty field consumes every editor action with a toast, so nothing is searched or
        // saved; a non-empty field with any action other than search returns false and leaves
        // default handling in place.
        mSearchEt.setOnEditorActionListener { v, actionId, _ ->
            if (TextUtils.isEmpty(v.text.toString())) {
                ToastHelper.showShort(R.string.common_empty_text)
                // The View.setFocusable(int) overload only exists from API 26, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.setFocusable(View.FOCUSABLE)
                }
                return@setOnEditorActionListener true
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                start(v.text.toString())
                LitePalManager.saveHistoricalSearch(v.text.toString(), flag)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun start(searchName: String) {
        val intent = Intent(this, SearchMovieActivity::class.java)
        intent.putExtra("search_title", searchName)
        intent.putExtra("search_flag", flag)
        intent.putExtra("source2", source2)
        startActivity(intent)
    }

    private fun bindHistoryRl() {
        //历史搜索
        val layoutManager = FlexboxLayoutManager(this)
        mHistoryRl.layoutManager = layoutManager
        layoutManager.flexDirection = FlexDirection.ROW
        // The cast expects the LitePal helper to return an ArrayList.
        mAllList = LitePalManager.getHistoricalSearchText(flag.toLong()) as ArrayList<HistoricalSearchTable>
        if (mAllList.size == 0) {
            mHistoryCl.visibility = View.GONE
            return
        }
        mHistoryCl.visibility = View.VISIBLE
        // The fold toggle appears only with six or more saved entries.
        mHistoryIv.visibility = if (mAllList.size > 5) View.VISIBLE else View.GONE
        mAdapter = object :
            BaseQuickAdapter<HistoricalSearchTable, BaseViewHolder>(R.layout.activity_search_history_item) {
            override fun convert(helper: BaseViewHolder, item: HistoricalSearchTable?) {
                helper.setText(R.id.commonSearchBodyTv, item?.name)
            }
        }
        mHistoryRl.adapter = mAdapter
        // Positions index mList because that is the list last given to the adapter by unfold().
        mAdapter?.setOnItemClickListener { _, _, position -> start(mList[position].name!!) }
        unfold(mUnfold)
    }

    /**
     * Example: with 10 entries and folded true, indices 0 to 5 are added and the loop breaks at 5,
     * so 6 chips show; unfolded shows all 10, and under 6 entries both modes show everything.
     */
    private fun unfold(folded: Boolean) {
        mList.clear()
        // 折叠时只显示前 6 条
        for ((index, historicalTable) in mAllList.withIndex()) {
            mList.add(historicalTable)
            if (folded && index == 5) {
                break
            }
        }
        mAdapter?.setNewData(mList)
    }

    /**
     * 获取热搜
     */
    private fun getHotSearch() {
        homeVM.getHotSearch()
        // Items are appended to mHotList, which the click listener in bindHotRl indexes; initView
        // calls bindHotRl first, so the adapter exists when data arrives.
        homeVM.hotSearchVM.observe(this, Observer {
            it?.let { hotSearch ->
                mHotList.addAll(hotSearch.data)
                mHotAdapter?.setNewData(hotSearch.data)
            }
        })
    }

    /**
     * 热门搜索
     */
    private fun bindHotRl() {
        mHotSearchRl.layoutManager = LinearLayoutManager(this)
        mHotAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_search_hot_item) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val nums = helper.getView<TextView>(R.id.nums)
                // Ranks are 1-based: position 0 shows "1" with the first colored badge and white
                // text, positions 3 and up get the gray badge, and row backgrounds alternate by
                // even or odd position.
                nums.text = (helper.adapterPosition + 1).toString()
                helper.setText(R.id.name, item)
                if (helper.adapterPosition < 3) {
                    when (helper.adapterPosition) {
                        0 -> {
                            nums.setBackgroundResource(R.drawable.hot_one_bg_2dp)
                        }
                        1 -> {
                            nums.setBackgroundResource(R.drawable.hot_two_bg_2dp)
                        }
                        2 -> {
                            nums.setBackgroundResource(R.drawable.hot_three_bg_2dp)
                        }
                    }
                    nums.setTextColor(this@SearchActivity.resources.getColor(R.color.white))
                } else {
                    nums.setTextColor(this@SearchActivity.resources.getColor(R.color.dark_black))
                    nums.setBackgroundResource(R.drawable.hot_gray_bg_2dp)
                }
                if (helper.adapterPosition % 2 == 0) {
                    helper.setBackgroundRes(R.id.ll, R.color.common_background)
                } else {
                    helper.setBackgroundRes(R.id.ll, R.color.white)
                }
            }
        }
        mHotSearchRl.adapter = mHotAdapter
        // mHotList is read here in step with the adapter's data, since both receive the same hot
        // search items.
        mHotAdapter?.setOnItemClickListener { _, _, position -> start(mHotList[position]) }
    }
}

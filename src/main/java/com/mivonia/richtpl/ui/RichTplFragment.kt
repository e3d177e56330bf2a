/*
 * Shows a paged list of rows in a RecyclerView inside a swipe-refresh container, and starts the
 * ordering dialogs that rows call back into through RichInterface. getPlateList fetches a page and
 * renderView appends its items to mList. Each new row then fetches its own detail or rank data on
 * a separate FilmViewModel and redraws its position when the data arrives. The load, refresh and
 * load-more paths share currPage, totalPage, isLoadMore and first, and the list setup must run
 * once before any of them. Ordering passes through inSureCinema, which goes straight to
 * createOrder when a hall time is saved and otherwise opens the time picker first.
 */
package com.mivonia.richtpl.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.entry.CreateTrade
import com.obvenia.common.entry.film.CreateOrderResponse
import com.obvenia.common.entry.film.PlateEntry
import com.obvenia.common.entry.film.PlateItem
import com.obvenia.common.entry.film.PlateModel
import com.obvenia.common.entry.film.Source
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.FilmViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.WrapContentLinearLayoutManager
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.DialogCallBack
import com.obvenia.common.widget.timerdialog.PickerDialogFragment
import com.mivonia.richtpl.R
import com.mivonia.richtpl.RichInterface
import com.mivonia.richtpl.adapter.RichTplAdapter
import com.mivonia.richtpl.model.RichTplItem

import kotlinx.android.synthetic.main.fragment_rich.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

@Route(path = MCRouterConstant.RICH_TPL)
@EventBusAnnotation
class RichTplFragment : BaseFragment(),
    MCLoadStateView.OnReloadClickListener,
    RichInterface {


    /**
     * Set by the scroll listener to true whenever the list is scrolled off the top, so
     * onHiddenChanged can reapply it when the fragment is shown again.
     */
    private var statusBarLightMode = false

    /**
     * Used only for page loads; detail, rank and order requests each create their own view model.
     */
    private val filmViewModel = FilmViewModel()
    /**
     * Page to request next, starting at 1; reload and refresh reset it to 1, and load-more
     * increments it.
     */
    private var currPage = 1

    /**
     * Page count taken from the last response's pageSize, or 1 when it is missing; load-more stops
     * once currPage reaches it.
     */
    private var totalPage = 1
    private lateinit var mAdapter: RichTplAdapter
    /**
     * Rows backing the adapter; the detail and rank callbacks write into the row at the index they
     * were given.
     */
    private val mList = arrayListOf<RichTplItem>()
    /**
     * Registers this fragment as the reload listener before handing the view to the base class.
     */
    override fun getLoadingView(view: View): MCLoadStateView {
        vRTLoad.setReloadClickListener(this)
        return vRTLoad
    }

    /**
     * Hides the error, shows the loading animation again and restarts from the first page.
     */
    override fun onReloadClick() {
        vRTLoad.hideError()
        vRTLoad.visibility = View.VISIBLE
        vRTLoad.startAnimation()
        currPage = 1
        // Reloading starts again from page 1, so rows kept from before a failed load-more go.
        mList.clear()
        mAdapter.notifyDataSetChanged()
        getPlateList()
    }

    /**
     * Shows the error state with the given code and message; renderView passes 3 for an empty
     * page.
     */
    private fun loadDataError(state: Int, msg: String = "") {
        // No row arrives to turn pull-to-refresh back on after a refresh, so it is turned on here.
        srRT.setEnableRefresh(true)
        vRTLoad.visibility = View.VISIBLE
        vRTLoad.endAnimation()
        vRTLoad.error(state, msg)
    }

    /**
     * Runs on the main thread; only STYLE_MANAGER_EVENT_CODE is handled and other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<*>) {

        when (event.code) {
            EventCode.STYLE_MANAGER_EVENT_CODE -> {
                // Event 103 can arrive before the fragment has first been shown. In that case the
                // adapter and list are wired here, before the refresh, and the first show loads
                // nothing more.
                if (first) {
                    first = false
                    mAdapter = RichTplAdapter(mList, this)
                    initRecyclerView()
                }
                refreshData()
            }
            else -> {
            }
        }
    }

    override fun initView(view: ViewGroup): View {
        return view
    }

    override fun getLayoutId() = R.layout.fragment_rich

    /**
     * Creates the adapter and starts the loading animation, but neither attaches the adapter nor
     * requests data; that waits for the first show or a style event. Both search views open the
     * same search screen with the same map.
     */
    override fun initViewGrated(view: View) {
        mAdapter = RichTplAdapter(mList, this)
        vRTLoad.visibility = View.VISIBLE
        vRTLoad.startAnimation()
        val map = hashMapOf<String, Any>("source2" to "热映")
        vRTSearchWith.onClick {
            MCRouterUtils.navigationActivity("/home/search", map)
        }
        vRTSearch.onClick {
            MCRouterUtils.navigationActivity("/home/search", map)
        }
        vRTTop.onClick {

            rvRT.smoothScrollToPosition(0)
        }
    }

    /**
     * Stays true until the list is set up; whichever comes first, the first show or a style event,
     * clears it so initRecyclerView runs once.
     */
    private var first = true
    /**
     * When shown, restores the status bar mode saved by the scroll listener; on the first show it
     * also sets up the list and loads page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BarUtils.setStatusBarLightMode(activity as BaseActivity, statusBarLightMode)
        }
        if (!hidden) {
            if (first) {
                first = false
                initRecyclerView()
                getPlateList()
            }
        }
    }

    /**
     * A second call would add the divider and the scroll listener again, which the first flag
     * prevents. The spacer view is sized to the status bar height.
     */
    private fun initRecyclerView() {
        rvRT.layoutManager = WrapContentLinearLayoutManager(context)
        val decoration =
            DividerItemDecoration(
                RecyclerView.VERTICAL,
                context!!.resources.getColor(R.color.transparent),
                context!!.resources.getDimensionPixelSize(R.dimen.size_30dp)
            )
        rvRT.addItemDecoration(decoration)
        rvRT.adapter = mAdapter
        var layoutParams = vRTStatus.layoutParams
        layoutParams.height = BarUtils.getStatusBarHeight()
        vRTStatus.layoutParams = layoutParams
        // Read once and used as the scroll threshold for the back-to-top button.
        val screenHeight = ScreenUtils.getScreenHeight()

        rvRT.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            // Runs on scroll state changes, not on every pixel. Example: with a screen height of
            // 2000 and an offset of 2500, the top button and compact search show and the bar turns
            // light; at offset 0 only the full search shows.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val currY = MCUtils.getScollYDistance(rvRT)
                vRTTop.visibility = if (currY - screenHeight > 0) View.VISIBLE else View.GONE
                vRTSearchWith.visibility = if (currY > 0) View.VISIBLE else View.GONE
                vRTSearch.visibility = if (currY <= 0) View.VISIBLE else View.GONE
                statusBarLightMode = currY != 0
                BarUtils.setStatusBarLightMode(activity as BaseActivity, statusBarLightMode)
            }
        })
        // Footer shown once the last page is reached; refreshData removes it again.
        val footView = View.inflate(context, R.layout.common_load_finish,null)
        srRT.setOnRefreshListener {
            refreshData()
        }
        // With totalPage 3, pulls at pages 1 and 2 request pages 2 and 3; the next pull closes
        // load-more, turns it off and adds the footer instead of sending a request.
        srRT.setOnLoadMoreListener {
            if (currPage >= totalPage) {
                srRT.finishLoadMore()
                srRT.setEnableLoadMore(false)
                mAdapter.addFooterView(footView)
                return@setOnLoadMoreListener
            }
            // Tells the page observer to finish the load-more animation rather than the refresh
            // one.
            isLoadMore = true
            currPage++
            getPlateList()
        }
    }

    private fun refreshData() {

        // Both swipe actions stay off while the first page loads. Refresh is turned back on by the
        // last row's detail or rank callback, or by an empty or failed page.
        srRT.setEnableLoadMore(false)
        srRT.setEnableRefresh(false)
        currPage = 1
        isLoadMore = false
        mList.clear()
        mAdapter.notifyDataSetChanged()
        getPlateList()
        // The footer is removed and load-more is re-enabled right after the request is sent,
        // before its result arrives.
        mAdapter.removeAllFooterView()
        srRT.setEnableLoadMore(true)

    }
    /**
     * True while the current request came from load-more; refreshData resets it.
     */
    private var isLoadMore : Boolean = false

    /**
     * Requests currPage with the fixed argument "4". A null plateEntry means failure and shows the
     * response's state and message; otherwise the page count is stored and the items are rendered.
     */
    private fun getPlateList() {
        filmViewModel.getPlateList(currPage, "4")
        filmViewModel.plateVM.observe(this, Observer<PlateModel> { t ->
            if (isLoadMore) srRT.finishLoadMore() else srRT.finishRefresh()
            if (t.plateEntry == null) {
                loadDataError(t.state, t.msg)
                return@Observer
            }
            totalPage = t.plateEntry?.data?.pageSize ?: 1
            renderView(t.plateEntry!!)
        })
    }

    /**
     * A fresh view model per row gives each row its own LiveData. Results are dropped when the
     * list no longer reaches idx, and the callback that fills the last row re-enables refresh.
     */
    private fun getPlateDetail(item: PlateItem, idx: Int) {
        var mViewModel = FilmViewModel()
        mViewModel.getPlateDetail(item.id)
        mViewModel.plateDetailVM.observe(this, Observer { t ->

            if (mList.size <= idx) return@Observer
            mList[idx].plateDetailEntry = t
            mAdapter.notifyItemChanged(idx)
            if (mList.size == idx + 1) srRT.setEnableRefresh(true)
        })
    }

    /**
     * Same flow as getPlateDetail but fills rankEntry; renderView uses it for rows of style M2.
     */
    private fun getRankList(item: PlateItem, idx: Int) {
        var mViewModel = FilmViewModel()
        mViewModel.getRankList(item.id)
        mViewModel.rankVM.observe(this, Observer { t ->

            if (mList.size <= idx) return@Observer
            mList[idx].rankEntry = t
            mAdapter.notifyItemChanged(idx)
            if (mList.size == idx + 1) srRT.setEnableRefresh(true)
        })
    }


    /**
     * Appends after the existing rows and starts each row's request with its absolute index, so
     * with 4 rows and 3 new items, the requests use 4, 5 and 6. An empty page shows error 3 and
     * adds nothing.
     */
    private fun renderView(plateEntry: PlateEntry) {

        if (plateEntry.data.items.isNullOrEmpty()) {
            loadDataError(3)
            return
        }
        val size = mList.size
        for ((i, item) in plateEntry.data.items.withIndex()) {
            mList.add(size + i, RichTplItem(item.style_type, item))
            if (item.style_type == RichTplItem.M2) {
                getRankList(item, size + i)
            } else {
                getPlateDetail(item, size + i)
            }
        }
        // The loader is hidden only while it is still visible, so later pages leave it alone.
        if (mList.isNotEmpty()) {
            if (vRTLoad.visibility == View.VISIBLE) {
                vRTLoad.endAnimation()
                vRTLoad.visibility = View.GONE
            }
        }
        // The insert is announced for every page. With 4 rows already and 3 new ones, the size
        // is 7 and the range starts at 7 - 3 = 4, spanning 3 rows.
        mAdapter.notifyItemRangeInserted(
            mList.size - plateEntry.data.items.size,
            plateEntry.data.items.size
        )

    }

    /**
     * Handles the screen that the shop dialog's cancel opens with request code 1200. Result code
     * 1100 with a filmId and a Source reopens the cinema confirmation; any failed cast on the
     * extras is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1200
            && resultCode == 1100
            && data != null
        ) {
            try {
                val bundle = data.extras
                if (bundle != null) {
                    val filmId = bundle.get("filmId") as String
                    val source = bundle.get("source") as Source
                    showInsureCinema(filmId, source)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Without a saved nearby cinema, shows a toast and returns. commitAllowingStateLoss lets the
     * dialog be added after state is saved, such as right after an activity result.
     */
    private fun showInsureCinema(filmId: String, source: Source) {
        val nearbyCinema =
            SpHelper.nearbyCinema ?: return ToastHelper.showShort(com.obvenia.hot.R.string.mr_nor_hall)
        val content =
            String.format(getString(com.obvenia.hot.R.string.cinema_change_tips), nearbyCinema.name)
        val callBack = object :
            CallBack {
            override fun confirm() {
                inSureCinema(filmId, source)
            }

            override fun cancel() {
            }
        }
        val dialog = SweepOrderDialogFragment(
            content,
            callBack, getString(com.obvenia.hot.R.string.confirm_shop)
        )
        val mFragManager = fragmentManager
        if (mFragManager != null) {
            val trans = mFragManager.beginTransaction()
            trans.add(dialog, "change_cinema")
            trans.commitAllowingStateLoss()
        }
    }

    /**
     * Names the saved cinema in the dialog. Confirm continues to inSureCinema; cancel opens the
     * cabin screen with the source fields plus filmId and request code 1200. Without a saved
     * cinema, only a toast is shown.
     */
    override fun showShopDialog(filmId: String, source: Source) {
        val cinema = SpHelper.nearbyCinema ?: return ToastHelper.showLong(com.obvenia.hot.R.string.mr_nor_hall)
        val dialog =
            SubscribeDialogFragment(object :
                DialogCallBack {
                override fun initDialog(
                    tvTitle: TextView,
                    tvContent: TextView,
                    cancel: TextView,
                    confirm: TextView
                ) {

                    tvContent.text = String.format(context!!.resources.getString(com.obvenia.hot.R.string.confirm_shop_tip), cinema.name)
                }

                override fun confirm() {
                    inSureCinema(filmId, source)
                }

                override fun cancel() {
                    val map = source.toHashMap()
                    map["filmId"] = filmId
                    MCRouterUtils.navigationActivityResult(context as BaseActivity, "/main/cabin", map, 1200)

                }


            })
        val mFragManager = fragmentManager
        if (mFragManager != null) {
            val trans = mFragManager.beginTransaction()
            trans.add(dialog, "shop_dialog")
            trans.commitAllowingStateLoss()

        }
    }

    /**
     * Confirming a time creates the order; nothing is shown when the fragment has no manager.
     */
    override fun chooseTime(filmId: String, source: Source) {
        val dialog = PickerDialogFragment(
            filmId,
            object : CallBack {
                override fun confirm() {
                    createOrder(filmId, source)
                }

                override fun cancel() {
                }
            })
        val mFragManager = fragmentManager
        if (mFragManager != null) {
            dialog.show(mFragManager, "dialog")
        }
    }

    /**
     * A null response clears the saved hall time, so the next attempt goes through the picker.
     * Otherwise the trade is reported, and the order detail opens only when the trade id is
     * non-empty.
     */
    override fun createOrder(filmId: String, source: Source) {
        val viewModel = FilmViewModel()
        viewModel.createOrder(context!!, filmId)
        viewModel.orderVM.observe(this,
            Observer<CreateOrderResponse?> { t ->
                if (t == null) {
                    SpHelper.hallTimeEntry = null
                    return@Observer
                }
                StatisticalMethod.create(
                    CreateTrade(
                        t.data.trade_id,
                        source.source1,
                        source.source2,
                        source.source3,
                        source.alias
                    )
                )
                val hashMap = HashMap<String, Any>()
                hashMap["filmId"] = filmId
                hashMap["orderId"] = t.data.trade_id
                if (TextUtils.isEmpty(t.data.trade_id)) {
                    return@Observer
                }
                MCRouterUtils.navigationActivity("/film_order/detail", hashMap)
            })
    }

    /**
     * Marks the cinema as confirmed, then skips the picker when a hall time is already saved.
     */
    private fun inSureCinema(filmId: String, source: Source) {
        SpHelper.insureCinema = "1"
        if (SpHelper.hallTimeEntry != null) {
            createOrder(filmId, source)
        } else {
            chooseTime(filmId, source)
        }
    }
}

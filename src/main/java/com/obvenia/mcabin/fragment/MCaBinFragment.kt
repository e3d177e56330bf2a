/*
 * Shows the cinemas near a city, lets the user filter them by keyword, pages through them and
 * returns the chosen one to the host activity. initViewGrated resolves the city, shows the loading
 * view, attaches the adapter, starts the first request and then binds the listeners. loadData asks
 * HomeViewModel for one page, and render either rebuilds mList or appends to it. page, searchText,
 * cityTable and otherStore are shared by the text watcher, the load-more listener and the
 * city-change event, which each reset or advance them. Choosing a selectable cinema writes it to
 * SpHelper, posts an event and finishes the activity with result code 1100.
 */
package com.obvenia.mcabin.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.entry.film.CinemaEntry
import com.obvenia.common.entry.film.CommonCinema
import com.obvenia.common.entry.film.OtherStore
import com.obvenia.common.entry.film.Source
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.gaodemap.util.LocationManager
import com.obvenia.mcabin.R
import com.obvenia.mcabin.adapter.NearCinemaAdapter
import com.obvenia.mcabin.entry.CinemaHeadEntry
import com.obvenia.mcabin.entry.CinemaItemEntry
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

@EventBusAnnotation
@ARouterAnnotation
@Route(path = MCRouterConstant.CABIN_LIST)
class MCaBinFragment : BaseFragment(),MCLoadStateView.OnReloadClickListener{
    /**
     * City sent with every request. It is set in initViewGrated and replaced by updateCity, and
     * loadData applies !! to it, so it must be non-null before any load.
     */
    private var cityTable : CitiesTable? = null
    /**
     * Inflated in initViewGrated before bindEvent runs, because the text watcher and the load-more
     * listener both add or remove it.
     */
    private lateinit var footView: View
    private var searchText = ""
    /**
     * The adapter is built with this list, and render only changes it in place (clear, addAll)
     * before notifying the adapter. Item clicks index it by adapter position.
     */
    private var mList = mutableListOf<CinemaHeadEntry>()
    private var mNearCinemaAdapter = NearCinemaAdapter(R.layout.activity_near_cinema_item,R.layout.activity_near_cinema_head_item,mList)
    /**
     * 1-based page number passed to getNearCinema. The text watcher and updateCity reset it to 1,
     * and load-more increments it.
     */
    private var page = 1
    private var otherStore : OtherStore? = null
    /**
     * Starts as isCheckedCity when a city has been selected, otherwise true. initViewGrated and
     * updateCity recompute it, and render hands it to the adapter.
     */
    private var isCurrCity = SpHelper.selectCity?.let { SpHelper.isCheckedCity } ?: true
    /**
     * These five values are set only through setData and are copied into the result intent when a
     * cinema is chosen.
     */
    private var filmId = ""
    private var source1 = ""
    private var source2 = ""
    private var source3 = ""
    private var alias = ""
    /**
     * Loading and error view. Every use goes through ?., so the calls do nothing while it is
     * unset.
     */
    private var mListMSv : MCLoadStateView? = null

    /**
     * Retry from the error state: hides the error, restarts the animation and reloads with the
     * current page and an empty keyword, replacing the list.
     */
    override fun onReloadClick() {
        mListMSv?.hideError()
        mListMSv?.visibility = View.VISIBLE
        mListMSv?.startAnimation()
        loadCinema()
    }

    override fun getLoadingView(view: View): MCLoadStateView {
        return view.findViewById<MCLoadStateView>(R.id.mListMSv)
    }


    /**
     * Order matters here: cityTable is set before the title and the first load, footView exists
     * before bindEvent uses it, and initRecyclerView attaches the adapter before bindEvent
     * registers load-more on that RecyclerView.
     */
    override fun initViewGrated(view: View) {
        mListMSv = view.findViewById(R.id.mListMSv)
        mListMSv?.setReloadClickListener(this)
        cityTable = getCity()
        // Falls back to a fixed default name when cityTable or its city is null.
        val city = cityTable?.let { cityTable?.city } ?: "北京"
        requireView().findViewById<TextView>(R.id.mCityTv).text = MCUtils.run { city.delShi() }
        footView = View.inflate(activity,R.layout.common_load_finish, null)
        if (SpHelper.selectCity != null) {
            // Compares names after delShi. If both the local and the selected city names are null,
            // null == null makes isCurrCity true.
            isCurrCity = SpHelper.localCity?.city?.let { MCUtils.run { it.delShi() } } == SpHelper.selectCity?.city?.let { MCUtils.run { it.delShi() } }
        }
        setMsvStart()
        initRecyclerView()
        loadCinema()
        bindEvent()
    }
    /**
     * Uses the selected city only when isCheckedCity is true and one exists. Otherwise it uses
     * localCity, and !! throws if that is null.
     */
    private fun getCity() = when {
        SpHelper.isCheckedCity && SpHelper.selectCity != null  -> SpHelper.selectCity!!
        else -> SpHelper.localCity!!
    }


    private fun bindEvent() {
        requireView().findViewById<LinearLayout>(R.id.mAddressLinear).onClick {
            MCRouterUtils.navigationActivity("/city/list")
        }
        requireView().findViewById<EditText>(R.id.mSearchEt).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keystroke restarts at page 1, turns load-more back on, drops the end footer and
            // reloads with isLoading false, so the result replaces the list rather than appending
            // to it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                page = 1
                searchText = s.toString()
                mNearCinemaAdapter.setEnableLoadMore(true)
                mNearCinemaAdapter.removeFooterView(footView)
                loadData(cityTable,keywords = s.toString())
            }

        })
        // The search itself is driven by onTextChanged. Here an empty box shows a toast and
        // returns true to consume the action, while non-empty text returns false and leaves
        // default handling in place.
        requireView().findViewById<EditText>(R.id.mSearchEt).setOnEditorActionListener{ textView, _, _ ->
            if (TextUtils.isEmpty(textView.text.toString())){
                ToastHelper.showShort(R.string.common_empty_text)
                // On API 26 and above, the field is marked focusable again after the empty-input
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    textView.isFocusable = true
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        mNearCinemaAdapter.setEnableLoadMore(true)
        // page is bumped before the check and stays bumped. With total_pages = 3, the fourth
        // trigger sets page to 4, turns load-more off and adds the footer, once. Nothing happens
        // while otherStore is null, that is, before any response.
        mNearCinemaAdapter.setOnLoadMoreListener({
            otherStore?.let { mData ->
                page+=1
                if (page <= mData.total_pages){
                    loadData(cityTable,true,searchText)
                    mNearCinemaAdapter.setEnableLoadMore(true)
                    mNearCinemaAdapter.removeFooterView(footView)
                }else{
                    mNearCinemaAdapter.setEnableLoadMore(false)
                    if (mNearCinemaAdapter.footerLayoutCount == 0) {
                        mNearCinemaAdapter.addFooterView(footView)
                    }
                }
            }
        },requireView().findViewById<RecyclerView>(R.id.mCabinRv))
        mNearCinemaAdapter.disableLoadMoreIfNotFullPage()
        // Header rows and cinemas whose status is not selectable fall through and do nothing.
        mNearCinemaAdapter.setOnItemClickListener { _, _, position ->
            val item = mList[position]
            // only cinemas with status 1 or 130 can be selected
            val selectableStatuses = arrayOf(1, 130)
            if(!item.isHeader && selectableStatuses.contains(item.t.status)){
                val cinema =
                    CommonCinema(item.t.id,
                    item.t.name,
                    item.t.address,
                    item.t.location,
                    item.t.province,
                    item.t.city,
                    LocationManager.transferDistance(item.t.latitude, item.t.longitude),
                    item.t.longitude,
                    item.t.latitude,
                        status = item.t.status)
                // Stores the chosen cinema and clears the saved hall time entry and appointed hall
                // id. It then flags the home screen's first-load data before broadcasting the
                // style-manager event.
                SpHelper.nearbyCinema = cinema
                SpHelper.hallTimeEntry = null
                SpHelper.appointHallId = null
                SpHelper.homeFirstLoadData = true
                EventBusHelper.sendEvent(MCEvent(EventCode.STYLE_MANAGER_EVENT_CODE, null))
                val intent = Intent().apply {
                    putExtra("filmId", filmId)
                    putExtra(
                        "source",
                        Source(
                            source1,
                            source2,
                            source3,
                            alias
                        )
                    )
                }
                // The caller receives result code 1100 with filmId and a Source built from the
                // setData values, then this activity closes.
                activity?.setResult(1100,intent)
                activity?.finish()
            }
        }
        // Only the route child view reacts. It opens the map screen with the cinema, and
        // isCanSelectCabin is true only for status 1, not 130.
        mNearCinemaAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.route){
                val item = mList[position].t
                val cinema = GaodeCinema(item.id,
                    item.name, item.address,
                    item.location, item.province, item.city, LocationManager.transferDistance(item.latitude, item.longitude), item.longitude,
                    item.latitude, item.status)
                ARouter.getInstance().build("/mc_map/mapactivity").withBoolean("isCanSelectCabin",item.status == 1).withSerializable("GaodeCinema",cinema).navigation()
            }
        }
    }

    /**
     * Loads with the current cityTable and page and no keyword, so render replaces the list.
     */
    private fun loadCinema(){
        loadData(cityTable)
    }

    private fun setMsvStart(){
        mListMSv?.visibility = View.VISIBLE
        mListMSv?.startAnimation()
    }
    /**
     * Acts only while the view is visible, so repeated calls do not run endAnimation again.
     */
    private fun setMsvEnd(){
        if (mListMSv?.visibility == View.VISIBLE){
            mListMSv?.visibility = View.GONE
            mListMSv?.endAnimation()
        }
    }

    /**
     * Every caller passes cityTable, and city!! throws if it is null. The ViewModel is scoped to
     * this fragment, and each call registers an observer on cinemaVM that captures this call's
     * isLoading.
     */
    private fun loadData(city: CitiesTable? = SpHelper.localCity,isLoading:Boolean = false,keywords : String=""){
        val vm = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        vm.getNearCinema(city!!,keywords,page)
        vm.cinemaVM.observe(this, Observer { model ->
            if (model.cinemaEntry == null){
                // A null entry with state 1 shows the error. Any other state returns without
                // changing the list.
                if (model.state == 1){
                    loadError(model.msg)
                }
                return@Observer
            }
            // Ends the adapter's load-more spinner before the rows are rendered.
            mNearCinemaAdapter.loadMoreComplete()
            model.cinemaEntry?.let {
                render(it,isLoading)
            }
        })
    }

    /**
     * A full rebuild makes the often-used section first, then the other stores. For 2 often and 3
     * other cinemas it yields 7 rows: header, 2 items, header, 3 items. With no often-used stores,
     * the 3 items appear with no header.
     */
    private fun render(cinemaEntry: CinemaEntry,isLoading: Boolean = false){
        val listHeadEntry = mutableListOf<CinemaHeadEntry>()
        // otherStore is replaced on every response, so the load-more limit follows the latest
        // page's total_pages.
        otherStore = cinemaEntry.data.other_store
        if (isLoading){
            cinemaEntry.data.other_store.cinemas.forEach {
                // Appended rows come only from other_store and get no section header. A missing
                // status defaults to 1, which counts as selectable on click.
                val cinemaItemEntry =
                    CinemaItemEntry(it.id, it.name, it.address, it.location, it.province, it.city, LocationManager.transferDistance(
                    it.latitude,
                    it.longitude
                ), it.longitude, it.latitude, it.bussiness_start_time, it.bussiness_end_time, it.status ?: 1)
                listHeadEntry.add(
                    CinemaHeadEntry(cinemaItemEntry)
                )
            }
            mList.addAll(listHeadEntry)
            // The range starts at the old list size: with 10 rows already shown and 5 appended,
            // mList grows to 15 and the range starts at 15 - 5 = 10, count 5.
            mNearCinemaAdapter.notifyItemRangeInserted((mList.size - listHeadEntry.size),listHeadEntry.size)
        }else{
            mList.clear()
            if (!cinemaEntry.data.often_use_store.isNullOrEmpty()){
                listHeadEntry.add(
                    CinemaHeadEntry(true,getString(R.string.m_often))
                )
                cinemaEntry.data.often_use_store.forEach {stores ->
                    val cinemaItemEntry =
                        stores!!.run {
                            CinemaItemEntry(id, name, address, location, province, city, LocationManager.transferDistance(
                                latitude,
                                longitude
                            ), longitude, latitude,bussiness_start_time,bussiness_end_time, status ?: 1)
                        }
                    listHeadEntry.add(
                        CinemaHeadEntry(cinemaItemEntry)
                    )
                }
            }
            if (!cinemaEntry.data.other_store.cinemas.isNullOrEmpty()){
                // The "other" header is added only when an often-used section precedes it, so a
                // single section shows no header.
                if (!cinemaEntry.data.often_use_store.isNullOrEmpty()){
                    listHeadEntry.add(
                        CinemaHeadEntry(true,getString(R.string.c_other))
                    )
                }
                cinemaEntry.data.other_store.cinemas.forEach {cinemas ->
                    val cinemaItemEntry =
                        cinemas.run{
                            CinemaItemEntry(id, name, address, location, province, city, LocationManager.transferDistance(
                                latitude,
                                longitude
                            ), longitude, latitude,bussiness_start_time,bussiness_end_time, status ?: 1)
                        }
                    listHeadEntry.add(
                        CinemaHeadEntry(cinemaItemEntry)
                    )
                }
            }
            mList.addAll(listHeadEntry)
            // An empty result shows the state view in mode 0 with the current search text.
            // Otherwise the loading view is hidden.
            if (mList.isEmpty()){
                mListMSv?.visibility = View.VISIBLE
                mListMSv?.error(0,searchText)
            }else{
                setMsvEnd()
            }
            // isCurrCity reaches the adapter only on a full rebuild, not on appended pages.
            mNearCinemaAdapter.isCurrCity = isCurrCity
            mNearCinemaAdapter.notifyDataSetChanged()
        }
    }
    private fun loadError(msg:String){
        // Returns early when mListMSv is null, so the visibility change is skipped. Mode 1 here is
        // the failure mode, while render uses mode 0 for an empty list.
        mListMSv?.error(1,msg) ?: return
        mListMSv?.visibility = View.VISIBLE
    }

    private fun initRecyclerView() {
        // Vertical list, not reversed.
        requireView().findViewById<RecyclerView>(R.id.mCabinRv).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.mCabinRv).adapter = mNearCinemaAdapter
    }

    override fun initView(view: ViewGroup): View {
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mca_bin
    }

    /**
     * Delivered on the main thread. Only REFRESH_CITY_INFO_EVENT_CODE is handled: it resets the
     * page, city, title and load-more footer, then reloads with an empty keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCity(event : MCEvent<CitiesTable>){
        if(event.code == EventCode.REFRESH_CITY_INFO_EVENT_CODE){
            page = 1
            cityTable = event.data
            val city = cityTable?.city?.let { MCUtils.run { it.delShi() } }
            // With null event data, city is null, so isCurrCity is true only if the local city
            // name is also null.
            isCurrCity = city == SpHelper.localCity?.city?.let { MCUtils.run { it.delShi() } }
            requireView().findViewById<TextView>(R.id.mCityTv).text = cityTable?.city?.let { MCUtils.run { it.delShi() } }
            mNearCinemaAdapter.setEnableLoadMore(true)
            mNearCinemaAdapter.removeFooterView(footView)
            loadData(cityTable)
        }
    }

    /**
     * Every parameter defaults to an empty string. It must run before a cinema is picked for these
     * values to reach the result intent.
     */
    fun setData(filmId: String = "", source1 : String = "", source2 : String = "", source3 : String = "", alias : String = "") {
        this.filmId = filmId
        this.source1 = source1
        this.source2 = source2
        this.source3 = source3
        this.alias = alias
    }
}

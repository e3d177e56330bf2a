/*
 * Runs the home tab: it works out the user's city from a location fix or from stored values, loads
 * the nearest cinema and the city's banners through HomeViewModel, and shows them with loading and
 * error states. State is shared through SpHelper fields (localCity, selectCity, isCheckedCity,
 * nearbyCinema), which the location callback, the city dialogs and the event handlers all read and
 * write, so the order of those writes matters. initViewGrated starts the flow. Location entries go
 * to an MCSubscriberHelper that has this fragment as its observer. changData and getNetData then
 * pick a city, getNearCinema fetches, fetchView keeps the first cinema, and renderView draws it.
 * The two order buttons set isAppointment, which decides what the scan-code tile does.
 */
package com.obvenia.home.main

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.banner.BannerData
import com.obvenia.common.banner.BannerViewHolder
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.db.getDefaultLocation
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.CinemaEntry
import com.obvenia.common.entry.film.CommonCinema
import com.obvenia.common.entry.film.Source
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.subscriber.MCSubscriberHelper
import com.obvenia.common.utils.ImageUtil
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.DialogCallBack
import com.obvenia.gaodemap.util.LocationManager
import com.obvenia.home.R
import com.obvenia.home.WalletActivity
import com.zhouwei.mzbanner.MZBannerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

@EventBusAnnotation
@Route(path = MCRouterConstant.MAIN_TAB_HOME)
class HomeFragment :
    BaseFragment(),
    MCLoadStateView.OnReloadClickListener,
    MCSubscriberHelper.ObserverInterface {

    /**
     * Registers this fragment as the reload listener, so a tap on the error state reaches
     * onReloadClick.
     */
    override fun getLoadingView(view: View): MCLoadStateView {
        val loadingView = view.findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)
        loadingView.let { it.setReloadClickListener(this) }
        return loadingView
    }

    /**
     * Reruns the start-up fetches (loading view, location, banner) but not the city list or the
     * click bindings, which are kept from the first start.
     */
    override fun onReloadClick() {
        requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)?.hideError()
        initLoading()
        startLocation()
        getBanner()
    }

    override fun initView(view: ViewGroup): View {
        return view
    }

    /**
     * Built with its constructor on first access, so each fragment instance gets its own view
     * model, and getNearCinema, getBanner and loadCityList all observe its LiveData fields.
     */
    private val homeVM: HomeViewModel by lazy {
        HomeViewModel()
    }

    /**
     * The cinema on screen. When it is null, renderView shows the nor_cinema text, showShopDialog
     * does nothing and showInsureCinema shows a toast.
     */
    private var mCinema: CommonCinema? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Stays true until fetchView first runs. While it is true, changData fetches without the 500 m
     * check, and an unknown located city may open the change-city dialog.
     */
    var isFirstLoad = true

    /**
     * False for order-now and true for appointment. placeOrder styles the buttons from it, and the
     * scan-code tile reads it to choose between the shop dialog and scanning.
     */
    private var isAppointment = false

    override fun onResume() {
        super.onResume()
        // The flag is cleared only when it is stored as true; null or false is left unchanged.
        if (SpHelper.homeFirstLoadData != null && SpHelper.homeFirstLoadData!!) {
            SpHelper.homeFirstLoadData = false
        }
        // Resumes banner auto-scroll; onPause pauses it.
        requireView().findViewById<MZBannerView<*>>(R.id.vTSMBanner).start()
    }

    override fun initViewGrated(view: View) {

        // Sizes the placeholder view to the status bar height so the content below it starts under
        // the bar. The params must be set back for the new height to take effect.
        val statusLP = requireView().findViewById<View>(R.id.statusView).layoutParams
        statusLP.height = BarUtils.getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusView).layoutParams = statusLP

        // A cinema stored by an earlier session is drawn at once, before any network result
        // arrives.
        mCinema = SpHelper.nearbyCinema
        if (mCinema != null) {
            renderView()
        }

        loadCityList()

        startLocation()

        // Called after the cached render, which hid the loading container, so the loading view
        // shows again while location and banner are pending.
        initLoading()

        getBanner()

        bindEvent()
    }

    /**
     * Runs each time the tab is shown again. When a cinema is known, this expects
     * SpHelper.localCity and SpHelper.nearbyCinema to be set, because both are read with !!.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {

            BarUtils.setStatusBarLightMode(activity as BaseActivity, false)
            if (mCinema == null) return
            // calculateLineDistance returns metres as a Float. For example, 1234.5 is stored as
            // the string "1234.5", though renderView then recomputes mCinema's distance with
            // transferDistance.
            var distance = AMapUtils.calculateLineDistance(
                LatLng(
                    SpHelper.localCity!!.latitude.toDouble(),
                    SpHelper.localCity!!.longitude.toDouble()
                ),
                LatLng(mCinema!!.latitude, mCinema!!.longitude)
            )
            val cinema = SpHelper.nearbyCinema!!
            cinema.distance = distance.toString()
            SpHelper.nearbyCinema = cinema
            mCinema = SpHelper.nearbyCinema
            if (mCinema != null) {
                renderView()
            }

        }

    }

    /**
     * The city used by the last fetch. startLocation seeds it with the default location, each fix
     * replaces it, getNetData overwrites it, and getBanner and the REFRESH_CITY event read it.
     */
    private var locationEntry: CitiesTable? = null
    /**
     * Each call resets the entry to the default, creates a new subscriber helper and sets a new
     * listener on the location client.
     */
    private fun startLocation() {
        locationEntry = getDefaultLocation()
        val mcSubscriberHelper = MCSubscriberHelper<CitiesTable>(this)
        // Error code 12 falls back to the stored local city, or to the default location if none is
        // stored. Code 0 builds an entry from the fix. Any other code keeps the default. In every
        // case the entry is then stored as the local city, through changData after its distance
        // check unless the picked city wins.
        LocationManager.location(context!!)?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // 12: location permission or GPS unavailable, fall back to the stored city
                if (aMapLocation?.errorCode == 12) {
                    if (SpHelper.localCity != null) {
                        locationEntry = SpHelper.localCity!!
                    }
                    // Here locationEntry is the stored local city if there is one, otherwise the
                    // default from startLocation.
                    mcSubscriberHelper.subscribe(locationEntry!!)
                    ToastUtils.showLong(resources.getString(R.string.no_gps))
                }

                // The fix's city name is looked up in the local city table that loadCityList
                // fills. With no match, city_code is 0. The location string is
                // "longitude,latitude", for example "120.1,30.2".
                if (aMapLocation?.errorCode == 0) {
                    var city = LitePalManager.getCities(aMapLocation.city)
                    locationEntry = CitiesTable(
                        city?.city_code ?: 0,
                        aMapLocation.city,
                        "${aMapLocation.longitude},${aMapLocation.latitude}",
                        aMapLocation.longitude.toString(),
                        aMapLocation.latitude.toString()
                    )
                    // A located city missing from the table, with a picked city stored, makes the
                    // picked city win: isCheckedCity makes the branch below fetch for it.
                    if ((city == null) && (SpHelper.selectCity != null)) {
                        SpHelper.isCheckedCity = true
                    } else {
                        // A known located city is compared with the picked one. Otherwise, only on
                        // the first load, the user is offered the city list.
                        if (!locationEntry!!.city.isNullOrEmpty() && city != null) {
                            selectCity(aMapLocation)
                        } else if (isFirstLoad) {
                            showChangeCityDialog(MCUtils.run { aMapLocation.city.delShi() })
                        }

                    }
                }


                // When the picked city wins, the fix is stored as local city and the fetch goes
                // straight to getNetData, skipping changData and its distance check.
                if (SpHelper.isCheckedCity) {
                    SpHelper.localCity = locationEntry!!
                    getNetData(SpHelper.selectCity!!)
                } else {
                    mcSubscriberHelper.subscribe(locationEntry!!)
                }
            }
        })
    }

    /**
     * The dialog opens only when a city has been picked and its name differs from the located one,
     * both compared after delShi. With no picked city, nothing happens.
     */
    private fun selectCity(aMapLocation: AMapLocation) {
        val selectCity = SpHelper.selectCity
        selectCity?.let {
            if (!TextUtils.equals(MCUtils.run { aMapLocation.city.delShi() }, MCUtils.run { it.city.delShi() })) {
                showSelectCityDialog(aMapLocation)
            }
        }
    }


    /**
     * Asks whether to switch from the picked city to the located one.
     */
    private fun showSelectCityDialog(aMapLocation: AMapLocation) {
        val dialog = SubscribeDialogFragment(object : DialogCallBack {
            override fun initDialog(
                tvTitle: TextView,
                tvContent: TextView,
                cancel: TextView,
                confirm: TextView
            ) {
                tvTitle.visibility = View.GONE
                val text = String.format(
                    getString(R.string.h_city_change),
                    aMapLocation.city
                )
                tvContent.text = text
                cancel.text = getString(R.string.cancel)
                confirm.text = getString(R.string.check_out)
            }

            // Switching drops the picked city in favour of the stored local city, so
            // SpHelper.localCity must be set by now, and both the cinema and the banner are
            // reloaded for it.
            override fun confirm() {
                SpHelper.isCheckedCity = false
                SpHelper.selectCity = SpHelper.localCity
                getNearCinema(SpHelper.localCity!!)
                getBanner()
            }

            // Keeping the picked city fetches for it. The STYLE_MANAGER event is also handled by
            // updateManager here, which re-renders and reloads the banner.
            override fun cancel() {
                SpHelper.isCheckedCity = true
                getNetData(SpHelper.selectCity!!)
                EventBusHelper.sendEvent(MCEvent<String?>(EventCode.STYLE_MANAGER_EVENT_CODE, null))
            }
        })
        // fragmentManager is null when the fragment is not attached, and the dialog is then
        // skipped.
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "city_dialog")
        }
    }


    private fun showChangeCityDialog(cityName: String) {

        // Shown only when no city has been picked yet.
        if (SpHelper.selectCity != null) return

        val info = String.format(getString(R.string.city_nor_cinema), cityName)


        val dialog =
            SweepOrderDialogFragment(info, object : CallBack {
                override fun confirm() {
                    val map = HashMap<String, Any>()
                    map["source"] = "home"
                    // Opens the city list with source "home". Cancel leaves everything as it is.
                    MCRouterUtils.navigationActivity("/city/list", map)
                }

                override fun cancel() {

                }
            })


        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialog, "change_city")
            // commitAllowingStateLoss avoids the exception a plain commit throws once the host
            // state has been saved.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MZBannerView<*>>(R.id.vTSMBanner).pause()

    }

    private fun bindEvent() {

        requireView().findViewById<ImageView>(R.id.mStyleQr).setOnClickListener {
            // Opens the scanner route with no extras or request code; codePermission opens the
            // same route with a code and request code 100.
            MCRouterUtils.navigationActivityResult(context as BaseActivity, "/mrequestcabin/main")
        }

        requireView().findViewById<TextView>(R.id.search).setOnClickListener {
            val map = HashMap<String, Any>()
            // The search page gets a fixed source2 label.
            map["source2"] = "\u9996\u9875"
            MCRouterUtils.navigationActivity("/home/search", map)
        }

        // Order now
        requireView().findViewById<TextView>(R.id.promplyTv).setOnClickListener {
            isAppointment = false
            placeOrder()
        }
        // Appointment
        requireView().findViewById<TextView>(R.id.subscribeTv).setOnClickListener {
            isAppointment = true
            placeOrder()
            showShopDialog()
        }

        requireView().findViewById<ConstraintLayout>(R.id.mAddressCl).onClick {
            MCRouterUtils.navigationActivity("/main/cabin")
        }
        // Scan code to order
        requireView().findViewById<ConstraintLayout>(R.id.mSweepCodeOrderCl).onClick {
            // In appointment mode the tile confirms the shop instead of opening the scanner.
            if (isAppointment) {
                showShopDialog()
            } else {
                codePermission()
            }
        }
        // Wallet
        requireView().findViewById<ConstraintLayout>(R.id.mWalletCl).onClick {
            // The wallet tile and the admission-ticket tile both open WalletActivity.
            requireActivity().startActivity<WalletActivity>()
        }
        // Admission ticket
        requireView().findViewById<ConstraintLayout>(R.id.mAdmissionTicketCl).onClick {
            requireActivity().startActivity<WalletActivity>()
        }
        // Coupons
        requireView().findViewById<TextView>(R.id.tvCoupon).onClick {
            // Opens the coupon page only when MCUtils.noSign(activity, false) returns false.
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                MCRouterUtils.navigationActivity(
                    "/web/webview",
                    packageURL(ObveNiaConstants.USER_COUPON)
                )
            }
        }
        // Shop
        requireView().findViewById<View>(R.id.vHomeShow).onClick {
            MCRouterUtils.navigationActivity("/web/webview", packageURL(ObveNiaConstants.URL_SHOP))
        }
        // Help
        requireView().findViewById<View>(R.id.vHomeHelp).onClick {
            MCRouterUtils.navigationActivity("/web/webview", packageURL(ObveNiaConstants.URL_EXPLAIN))
        }
        // Introduction
        requireView().findViewById<View>(R.id.vHomeIntroduce).onClick {
            MCRouterUtils.navigationActivity("/web/webview", packageURL(ObveNiaConstants.URL_INTRODUCE))
        }
        // Cooperation
        requireView().findViewById<View>(R.id.vHomeCooperation).onClick {
            MCRouterUtils.navigationActivity("/web/webview", packageURL(ObveNiaConstants.URL_COOPERATION))
        }
        // Scrapbook
        requireView().findViewById<View>(R.id.vHomeScrapbook).onClick {
            MCRouterUtils.navigationActivity("/web/webview", packageURL(ObveNiaConstants.URL_HAND_ACCOUNT))
        }
    }

    /**
     * Wraps a page address under the "url" key, the route extras passed to "/web/webview".
     */
    private fun packageURL(url: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["url"] = url
        return params
    }


    /**
     * Shows the loading container and starts its animation. renderView, the banner success path or
     * loadDataError later change it.
     */
    private fun initLoading() {
        requireView().findViewById<RelativeLayout>(R.id.vLoading).visibility = View.VISIBLE
        requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)?.startAnimation()
    }

    /**
     * Anything that is not a CitiesTable is ignored. The first load always fetches. Later updates
     * go through the distance check, from the local city stored before; then data is stored.
     */
    override fun changData(data: Any?) {
        if (data == null || data !is CitiesTable) return

        if (isFirstLoad) {
            getNetData(data)
        } else {
            checkChangeData(data)
        }
        // Must stay after the branch: checkChangeData reads the previous local city, and storing
        // first would compare the entry with itself (distance 0), so no reload would ever happen.
        SpHelper.localCity = data
    }

    private fun checkChangeData(data: CitiesTable) {


        val localCity = SpHelper.localCity
        // With no earlier local city there is nothing to compare with, so the fetch always runs.
        if (localCity == null) {
            getNetData(data)
            return
        }
        // A stored location equal to this exact string also always fetches.
        if (localCity.location == "116.440396,40.08535") {
            getNetData(data)
            return
        }
        // Reload only when the position moved more than 500 m
        val distance = AMapUtils.calculateLineDistance(
            LatLng(localCity.latitude.toDouble(), localCity.longitude.toDouble()),
            LatLng(data.latitude.toDouble(), data.longitude.toDouble())
        )
        // For example, a move of 499.9 m keeps the current cinema and 500.1 m reloads it. Exactly
        // 500 does not reload.
        if (distance > 500) {
            getNetData(data)
        }
    }

    /**
     * Records the entry as locationEntry even when the fetch goes to the picked city.
     */
    private fun getNetData(data: CitiesTable) {
        locationEntry = data
        // When the picked city wins, SpHelper.selectCity must be non-null, because it is read with
        // !!.
        if (SpHelper.isCheckedCity) {
            getNearCinema(SpHelper.selectCity!!)
        } else {
            getNearCinema(data)
        }
    }


    /**
     * Starts the request and observes cinemaVM with this fragment as lifecycle owner. A result
     * with no cinemaEntry shows the error state.
     */
    private fun getNearCinema(locationEntry: CitiesTable) {
        homeVM.getNearCinema(locationEntry)
        homeVM.cinemaVM.observe(this, Observer {
            if (it.cinemaEntry == null) {
                loadDataError(it.state, it.msg)
                return@Observer
            }
            it.cinemaEntry?.let {
                if (it.data.other_store.cinemas.isEmpty() && it.data.often_use_store.isEmpty()) {

                }
                fetchView(it)
            }

        })
    }


    /**
     * Picks the first often-used store, and failing that the first other store. When both lists
     * are empty, mCinema keeps whatever it held before.
     */
    private fun fetchView(cinemaEntry: CinemaEntry) {

        if (cinemaEntry.data.often_use_store.isNotEmpty()) {
            mCinema = cinemaEntry.data.often_use_store[0]
        } else if (cinemaEntry.data.other_store.cinemas.isNotEmpty()) {
            mCinema = cinemaEntry.data.other_store.cinemas[0]
        }

        // Missing fields fall back to id 0, the nor_cinema name, empty strings and 0.0
        // coordinates. The distance string goes through MCUtils.formatDistance.
        val commCinema = CommonCinema(
            mCinema?.id ?: 0,
            mCinema?.name ?: getString(R.string.nor_cinema),
            mCinema?.address ?: "",
            mCinema?.location ?: "",
            mCinema?.province ?: "",
            mCinema?.city ?: "",
            MCUtils.formatDistance(mCinema?.distance ?: ""),
            mCinema?.longitude ?: 0.0,
            mCinema?.latitude ?: 0.0,
            status = mCinema?.status
        )

        // From here on, changData routes location updates through checkChangeData.
        isFirstLoad = false
        // Stores the cinema only when one is known. Otherwise it clears the stored one, and
        // renderView's copy step is then skipped.
        SpHelper.nearbyCinema = if (mCinema == null) null else commCinema
        renderView()
    }

    /**
     * Copies name and address from the stored cinema onto mCinema and recomputes the distance from
     * its coordinates. Nothing is copied when either is null.
     */
    private fun renderView() {
        SpHelper.nearbyCinema?.let {
            mCinema?.name = it.name
            mCinema?.distance = LocationManager.transferDistance(it.latitude, it.longitude)
            mCinema?.address = it.address
        }
        requireView().findViewById<TextView>(R.id.mMovieName).text =
            mCinema?.name ?: getString(R.string.nor_cinema)
        // Prefixes a fixed label, then shows the distance and the address, each replaced by " - "
        // when missing.
        requireView().findViewById<TextView>(R.id.mDistance).text =
            "\u8ddd\u60a8${mCinema?.distance ?: " - "} | ${mCinema?.address ?: " - "}"
        // Hides the loading container, whether or not a cinema was found.
        requireView().findViewById<RelativeLayout>(R.id.vLoading).visibility = View.GONE
        requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)?.endAnimation()
    }


    /**
     * EventBus delivers this on the main thread, so view access is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<*>) {
        when (event.code) {
            EventCode.STYLE_MANAGER_EVENT_CODE -> {
                // Re-reads the stored cinema, which another screen may have changed, then redraws
                // and reloads the banner.
                mCinema = SpHelper.nearbyCinema
                renderView()
                getBanner()
            }
            EventCode.REFRESH_CITY_DEF_EVENT_CODE -> {
                // Forces the picked city. getNetData then needs both locationEntry and
                // SpHelper.selectCity to be set.
                SpHelper.isCheckedCity = true
                getNetData(locationEntry!!)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1100 is the one showShopDialog's cancel passes when opening "/main/cabin".
        // The result must also be 1100 for the confirm dialog to show.
        if (requestCode == 1100 && resultCode == 1100) {
            showInsureCinema()
        }
    }


    /**
     * Asks to confirm the current cinema after it was chosen elsewhere. With none known, it shows
     * a toast instead.
     */
    private fun showInsureCinema() {
        if (mCinema == null) {
            ToastUtils.showShort(R.string.mr_nor_hall)
            return
        }
        val info = String.format(
            getString(R.string.cinema_change_tips),
            mCinema?.name
        )
        // The third argument sets the dialog's confirm label to confirm_shop.
        val dialog =
            SweepOrderDialogFragment(
                info,
                object :
                    CallBack {
                    override fun confirm() {
                        inSureCinema()
                    }

                    override fun cancel() {

                    }
                }, getString(R.string.confirm_shop)
            )
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialog, "change_cinema")
            transaction.commitAllowingStateLoss()
        }
    }


    /**
     * The banner's city code is the picked city's code, else the current entry's code, else 0. For
     * example, with no picked city and an entry code of 110, the request uses "110".
     */
    private fun getBanner() {

        val cityCode = locationEntry?.city_code ?: 0
        val selectCity = SpHelper.selectCity?.city_code ?: cityCode
        homeVM.getBanner(selectCity.toString())
        // Each call adds an observer on bannerVM tied to this fragment. A result with no
        // bannerEntry shows the error state.
        homeVM.bannerVM.observe(this, Observer {
            if (it.bannerEntry == null) {
                loadDataError(it.state, it.msg)
                return@Observer
            }

            it.bannerEntry?.let {
                // With no banner data the banner view is hidden and no pages are set; banners
                // show it again.
                if (it.data.isNullOrEmpty()) {
                    requireView().findViewById<MZBannerView<*>>(R.id.vTSMBanner).visibility =
                        View.GONE
                    return@Observer
                }
                requireView().findViewById<MZBannerView<*>>(R.id.vTSMBanner).visibility =
                    View.VISIBLE
                initBanner(it.data)
                // Loading is hidden only when banners exist. With empty data the early return
                // leaves the loading state as it is.
                requireView().findViewById<RelativeLayout>(R.id.vLoading).visibility = View.GONE
                requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)?.endAnimation()
            }
        })
    }

    /**
     * The caller only passes a non-empty list, which makes banners[0] below valid.
     */
    private fun initBanner(banners: List<BannerData>) {

        val bannerView: MZBannerView<BannerData> = requireView().findViewById<MZBannerView<BannerData>>(R.id.vTSMBanner)
        // Auto-scroll waits 5000 ms (5 s) per page.
        bannerView.setDelayedTime(5000)
        bannerView.setBannerPageClickListener { widget, position ->
            try {
                // The third source field carries the page number counted from 1, so position 0
                // gives 1.
                val source = Source("\u8f6e\u64ad\u56fe", "\u9996\u9875", "\u7b2c${position + 1}\u5e27")
                banners[position].let { data ->
                    val type = banners[position].content_url_type
                    val classCode = ""
                    // The click statistic is sent only for types where isNotFilm() is true.
                    // Navigation to content_url happens for every page.
                    if (MCUtils.run { type.isNotFilm() }) {
                        StatisticalMethod.clickEvent(
                            ClickEvent(
                                data.id.toString(),
                                type,
                                source.source1,
                                source.source2,
                                source.source3,
                                classCode,
                                0L,
                                1,
                                data.type.toString()
                            )
                        )
                    }
                    MCRouterUtils.navigationActivity(data.content_url, source.toHashMap())
                }
            } catch (e: Exception) {
            }
        }
        bannerView.addPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Each page that becomes selected sends a show statistic. When the page has a picture,
            // the blurred background is swapped to it.
            override fun onPageSelected(position: Int) {
                val source = Source("\u8f6e\u64ad\u56fe", "\u9996\u9875", "\u7b2c${position + 1}\u5e27")
                banners[position].let { data ->

                    val classCode = ""
                    StatisticalMethod.showEvent(
                        ShowEvent(
                            data.id.toString(),
                            data.content_url_type,
                            source.source1,
                            source.source2,
                            source.source3,
                            classCode,
                            1,
                            data.type.toString()
                        )
                    )

                    if (banners[position].pic_url.isNotEmpty()) {
                        ImageUtil(context!!).showUrlBlur(
                            requireView().findViewById<SimpleDraweeView>(
                                R.id.mBannerBgIv
                            ), banners[position].pic_url, 5, 5
                        )
                    }


                }
            }
        })

        // Bind banner pages to their view holder
        bannerView.setPages(banners) { BannerViewHolder() }
        // Hide the indicator and start auto-scrolling
        bannerView.setIndicatorVisible(false)
        bannerView.start()
        // The background is set from the first page here, since onPageSelected covers pages the
        // user or auto-scroll moves to.
        ImageUtil(context!!).showUrlBlur(
            requireView().findViewById<SimpleDraweeView>(
                R.id.mBannerBgIv
            ), banners[0].pic_url, 5, 5
        )

    }


    /**
     * Refreshes the local city table that the location callback searches by name.
     */
    private fun loadCityList() {
        homeVM.getCitys()
        homeVM.cityVM.observe(this, Observer {
            it?.let {
                // Old rows are deleted only when the new list is non-empty, so an empty response
                // keeps the previous table.
                if (it.data.cities.isNotEmpty()) {
                    LitePal.deleteAll("CitiesTable")
                    for (i in it.data.cities) {
                        LitePalManager.saveCities(i)
                    }
                }
            }
        })
    }

    /**
     * Swaps the order label, the panel background and which of the two buttons is highlighted,
     * following isAppointment.
     */
    private fun placeOrder() {
        if (isAppointment) {
            requireView().findViewById<TextView>(R.id.mPlaceOrderTv).text = getString(R.string.h_yuyue)
            requireView().findViewById<ConstraintLayout>(R.id.placeOrderCl)
                .setBackgroundResource(R.drawable.ic_but_order)
            requireView().findViewById<TextView>(R.id.promplyTv).setTextColor(resources.getColor(R.color.terra_cotta))
            requireView().findViewById<TextView>(R.id.subscribeTv).setTextColor(resources.getColor(R.color.white))
        } else {
            requireView().findViewById<TextView>(R.id.mPlaceOrderTv).text = getString(R.string.h_scan)
            requireView().findViewById<ConstraintLayout>(R.id.placeOrderCl)
                .setBackgroundResource(R.drawable.ic_but_hand)
            requireView().findViewById<TextView>(R.id.subscribeTv).setTextColor(resources.getColor(R.color.terra_cotta))
            requireView().findViewById<TextView>(R.id.promplyTv).setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Does nothing when no cinema is known.
     */
    private fun showShopDialog() {
        if (mCinema != null) {
            val shopDialog = SubscribeDialogFragment(object : DialogCallBack {
                override fun initDialog(
                    tvTitle: TextView,
                    tvContent: TextView,
                    cancel: TextView,
                    confirm: TextView
                ) {
                    tvContent.text = String.format(
                        getString(R.string.confirm_shop_tip),
                        mCinema!!.name
                    )
                }

                override fun confirm() {
                    inSureCinema()
                }

                override fun cancel() {
                    // Declining opens the cabin list for a result with request code 1100, which
                    // onActivityResult handles.
                    MCRouterUtils.navigationActivityResult(activity as BaseActivity, "/main/cabin", HashMap(), 1100)
                }
            })
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                shopDialog.show(fragmentManager, "shop_dialog")
            }
        }

    }


    /**
     * Marks the cinema as confirmed in SpHelper and posts a TO_FRAGMENT event with value 1.
     */
    private fun inSureCinema() {
        SpHelper.insureCinema = "1"
        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, 1))

    }

    /**
     * Request code 100 is not one that onActivityResult here acts on.
     */
    fun codePermission() {
        val map = HashMap<String, Any>()
        map["code"] = "200"
        MCRouterUtils.navigationActivityResult(context as BaseActivity, "/mrequestcabin/main", map, 100)
    }

    /**
     * Keeps the loading container visible but stops the animation and shows the error, whose
     * reload tap leads to onReloadClick.
     */
    private fun loadDataError(state: Int, msg: String) {
        requireView().findViewById<RelativeLayout>(R.id.vLoading).visibility = View.VISIBLE
        requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading)?.endAnimation()
        requireView().findViewById<MCLoadStateView>(R.id.mStyleManagerLoading).error(state, msg)
    }

    interface OpenCabinInterface {
        fun openCabin(mRlConfirmOrder: View)
    }

}

/*
 * Shows cinemas on an AMap map and lets the user pick one or navigate to it. If the arguments
 * carry a serialized GaodeCinema, initViewGrated marks that single destination and shows its card.
 * Otherwise loopGetCinema centres the map on the selected or located city, and loadData asks
 * HomeViewModel for nearby cinemas, which render turns into RegionItems clustered by
 * ClusterOverlay. A cluster click sets gaoDeCinema, rebuilds mCinema through saveCinema and
 * refreshes the card. startLocation runs on every onStart and fills aMapLocation, which route and
 * point code need before they run.
 */
package com.obvenia.gaodemap.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.Utils
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.entry.film.CinemaEntry
import com.obvenia.common.entry.film.CommonCinema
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
import com.obvenia.common.utils.MapUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.SelectMapDialogFragment
import com.obvenia.gaodemap.Cluster
import com.obvenia.gaodemap.GaodeManager
import com.obvenia.gaodemap.R
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.gaodemap.entry.RegionItem
import com.obvenia.gaodemap.interfaces.ClusterClickListener
import com.obvenia.gaodemap.interfaces.RouteSearchListener
import com.obvenia.gaodemap.util.BitmapUtils
import com.obvenia.gaodemap.util.LocationManager
import com.obvenia.mcabin.main.map.ClusterOverlay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusAnnotation
@ARouterAnnotation
@Route(path = MCRouterConstant.CABIN_MAP)
class MMapFragment: BaseFragment(), ClusterClickListener, AMap.InfoWindowAdapter {
    /**
     * Assigned only when onCreateView first builds the map, so it is shared by every later call on
     * this instance.
     */
    private lateinit var amap: AMap
    /**
     * In dp. render converts it to pixels for the cluster overlay.
     */
    private val clusterRadius = 100
    /**
     * Holds the cinemas of the latest response. render clears it and refills it each time.
     */
    private val mMarkerList = ArrayList<CommonCinema>()
    private var isLoadingCinema = false
    /**
     * render destroys the previous overlay before it builds the next one.
     */
    private var mClusterOverlay: ClusterOverlay?= null
    private var locationCity: CitiesTable?= null
    private var marker: Marker?= null
    private lateinit var mMap: MapView
    /**
     * The cinema the card describes. It comes from the arguments or from the last clicked cluster,
     * and many readers use `!!`, so it must be set before route or destination code runs.
     */
    private var gaoDeCinema: GaodeCinema?= null
    /**
     * Read from the arguments. It controls the ivNext arrow and whether tapping the card opens the
     * main activity.
     */
    var isCanSelectCabin: Boolean = true
    /**
     * CommonCinema copy of gaoDeCinema built by saveCinema. A card tap stores it in
     * SpHelper.nearbyCinema.
     */
    private var mCinema: CommonCinema?= null
    private var mapContainer: RelativeLayout? = null
    private lateinit var selectMapDialogFragment: SelectMapDialogFragment
    /**
     * Set only on a fix with errorCode 0, so readers check isInitialized first.
     */
    private lateinit var aMapLocation: AMapLocation
    /**
     * Cached so that a new view request reuses the same inflated layout and map.
     */
    private var rootView: View? = null

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // SpHelper.localCity must carry a city name here, or the `!!` throws. The selected city is
        // used only when the located city has no row in CitiesTable; with neither, locationCity
        // stays null. This runs before the cached-view check, so locationCity is looked up again
        // every time a view is requested.
        locationCity = LitePalManager.getCities(SpHelper.localCity?.city?.let { MCUtils.run { it.delShi() } }!!)
        if (locationCity == null) {
            locationCity = SpHelper.selectCity?.city?.let { LitePalManager.getCities(MCUtils.run { it.delShi() }) }
        }
        // Returning the cached view means the MapView and AMap are created once per fragment
        // instance.
        if (rootView != null) {
            return rootView!!
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_mmap, container, false)
        if (mapContainer==null) {
            mapContainer = rootView?.findViewById(R.id.mapContainer)
            val lat = locationCity?.latitude?.toDouble() ?: 39.904989
            val lng = locationCity?.longitude?.toDouble() ?: 116.405285
            // Needs an attached fragment because of `context!!`. savedInstanceState carries what
            // onSaveInstanceState stored through mMap.
            mMap = GaodeManager.initMapView(context!!, LatLng(lat, lng), savedInstanceState, mapContainer!!)
            amap = GaodeManager.initAmap(mMap)
        }
        return rootView!!
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_mmap

    override fun getLoadingView(view: View): MCLoadStateView? {
        return view.findViewById(R.id.mCabinMSv)
    }

    override fun initView(view: ViewGroup): View {
        return view
    }

    companion object {
        fun newFragment(): MMapFragment = MMapFragment()
    }

    override fun initViewGrated(view: View) {
        // The arguments bundle must exist. The "GaodeCinema" entry is optional, and a missing
        // "isCanSelectCabin" reads as false.
        val c = arguments!!.getSerializable("GaodeCinema")
        isCanSelectCabin = arguments!!.getBoolean("isCanSelectCabin")
        requireView().findViewById<ImageView>(R.id.ivNext).visibility = if(isCanSelectCabin) View.VISIBLE else View.GONE
        if (c != null) {
            gaoDeCinema = c as GaodeCinema
        }
        // The stored distance is the straight-line distance in metres from the located city's
        // coordinates to the cinema, as a String. SpHelper.localCity and both of its coordinates
        // must be non-null. saveCinema runs first so that a card tap uses this cinema.
        if (gaoDeCinema != null) {
            val localCity = SpHelper.localCity!!
            val mLatLng = LatLng(localCity.latitude!!.toDouble(), localCity.longitude!!.toDouble())
            gaoDeCinema!!.distance = AMapUtils.calculateLineDistance(mLatLng, LatLng(
                gaoDeCinema!!.latitude, gaoDeCinema!!.longitude)).toString()
            saveCinema()
            initDestination()
        } else {
            // With no selected city, loopGetCinema falls back to its default, SpHelper.localCity.
            val selectCity = SpHelper.selectCity
            if (selectCity == null) {
                loopGetCinema()
            } else {
                loopGetCinema(selectCity)
            }
        }
        bindEvent()

    }

    private fun bindEvent() {
         requireView().findViewById<ConstraintLayout>(R.id.dialogCinema).setOnClickListener {
             // Only a cinema with status 1 can be chosen. The stored hall time and hall id are
             // cleared, an event is broadcast, the main activity is opened, and the host activity
             // finishes.
             if (isCanSelectCabin && mCinema?.status == 1) {
                 SpHelper.nearbyCinema = mCinema
                 SpHelper.hallTimeEntry = null
                 SpHelper.appointHallId = null
                 EventBusHelper.sendEvent(MCEvent<Any?>(EventCode.STYLE_MANAGER_EVENT_CODE, null))
                 MCRouterUtils.startActivityWithName(context!!, MCRouterConstant.START_MAIN_ACTIVITY)
                 SpHelper.homeFirstLoadData = true
                 activity?.finish()
             }
         }
        requireView().findViewById<TextView>(R.id.route).setOnClickListener {
            // The Baidu and navi options use aMapLocation as the origin, so nothing opens before a
            // fix arrives.
            if (!::aMapLocation.isInitialized) return@setOnClickListener
            val title = "导航到 ${gaoDeCinema!!.city} ${gaoDeCinema!!.address}";
            val args = Bundle()
            args.putString("title", title);
            selectMapDialogFragment = SelectMapDialogFragment()
            selectMapDialogFragment.arguments = args
            selectMapDialogFragment.show(childFragmentManager, "selectMap")
            // Three choices: an in-app driving route, or handing a URI built by MapUtils to
            // another navigation activity.
            selectMapDialogFragment.setMapCallback( object : SelectMapDialogFragment.MapCallback {
                override fun route() {
                    initRoute()
                }
                override fun baidu() {
                    MCRouterUtils.navigationActivity(activity as Context, MapUtils.parseBaiduUri(
                        gaoDeCinema!!.latitude, gaoDeCinema!!.longitude,
                        aMapLocation.address, gaoDeCinema!!.address
                    ))
                }
                override fun navi() {
                    MCRouterUtils.navigationActivity(activity as Context, MapUtils.parseNaviUri(
                        aMapLocation.latitude, aMapLocation.longitude, aMapLocation.address,
                        gaoDeCinema!!.latitude, gaoDeCinema!!.longitude,
                        gaoDeCinema!!.address
                    ))
                }
            })
        }
    }

    private fun startLocation() {
        val locationClient = LocationManager.location(context!!)
        locationClient?.setLocationListener(object: AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                // Error code 12 only shows the no_gps toast. Other non-zero codes are ignored, and
                // only code 0 stores the fix and plots it.
                if (null != amapLocation && amapLocation.errorCode == 12) {
                    ToastHelper.showLong(resources.getString(R.string.no_gps));
                }
                if (amapLocation != null) {
                    if (amapLocation.errorCode == 0) { // 定位成功的场合
                        aMapLocation = amapLocation
                        initPoint()
                    }
                }
            }
        })
    }
    /**
     * Places the destination marker with a custom icon and centres the camera on it without
     * changing the zoom. Requires gaoDeCinema.
     */
    fun initDestination() {
        val end = LatLng(gaoDeCinema!!.latitude, gaoDeCinema!!.longitude)
        amap.addMarker(MarkerOptions().icon(BitmapUtils.getBitmapDes(activity as Context)).position(end))
        amap.moveCamera(CameraUpdateFactory.changeLatLng(end))
        showDialogCinema()
    }
    /**
     * Builds a driving query from the current fix to gaoDeCinema. RouteSearchListener draws the
     * result asynchronously, and its last argument tells it whether the fragment was opened with a
     * fixed cinema. aMapLocation must already be set.
     */
    fun initRoute() {
        val mRouteSearch = RouteSearch(activity)
        // 当前定位点
        val startPoint = LatLonPoint(aMapLocation.latitude, aMapLocation.longitude)
        val endPoint = LatLonPoint(gaoDeCinema!!.latitude, gaoDeCinema!!.longitude)
        val fromAndTo = RouteSearch.FromAndTo(startPoint, endPoint)
        val query =
            RouteSearch.DriveRouteQuery(   // 构造起点到终点间的驾车路径规划
                fromAndTo,
                RouteSearch.DRIVING_SINGLE_DEFAULT,
                null,
                null,""
            )
        val end = LatLng(gaoDeCinema!!.latitude, gaoDeCinema!!.longitude)
        mRouteSearch.setRouteSearchListener(RouteSearchListener(amap, end, arguments!!.getSerializable("GaodeCinema") != null))
        mRouteSearch.calculateDriveRouteAsyn(query)
        showDialogCinema()
    }
    /**
     * Marks the current fix and sets zoom 12. zoomTo keeps the current centre.
     */
    private fun initPoint(){
        val mLatLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
        amap.addMarker(MarkerOptions().position(mLatLng))
        amap.moveCamera(CameraUpdateFactory.zoomTo(12f))
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCity(event: MCEvent<CitiesTable>) {
        // Code 101 carries the newly chosen city. initPoint reads aMapLocation, so it runs only once
        // a location fix has arrived.
        if (event.code == EventCode.REFRESH_CITY_INFO_EVENT_CODE) {
            val data = event.data
            if (::aMapLocation.isInitialized) initPoint()
            loopGetCinema(data)
        }
    }

    /**
     * Called by ClusterOverlay. The info window shown comes from getInfoWindow.
     */
    override fun onClick(marker: Marker, cluster: Cluster) {
        this.marker = marker
        gaoDeCinema = cluster.mGaodeCinema
        saveCinema()
        marker.showInfoWindow()
        showDialogCinema()
    }
    /**
     * Does nothing when gaoDeCinema is null. The distance is recomputed by
     * LocationManager.transferDistance rather than copied, and the status is carried over for the
     * card-tap check.
     */
    private fun saveCinema() {
        gaoDeCinema?.let {
            mCinema = CommonCinema(
                it.id, it.name,
                it.address, it.location,
                it.province, it.city,
                LocationManager.transferDistance(it.latitude, it.longitude),
                it.longitude, it.latitude, status = it.status
            )
        }
    }
    fun showDialogCinema() {
        requireView().findViewById<ConstraintLayout>(R.id.dialogCinema).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCinemaName).text = gaoDeCinema?.name
        // A null status counts as 1. For example, status 0 hides the arrow, and status null shows
        // it.
        requireView().findViewById<ImageView>(R.id.ivNext).visibility = if (gaoDeCinema?.status?:1 == 1) View.VISIBLE else View.GONE
        val cityDis = gaoDeCinema?.city?.let { MCUtils.run { it.delShi() } }
        val city = SpHelper.localCity?.city?.let { MCUtils.run { it.delShi() } }
        var distance = ""
        // The distance prefix appears only when the cinema's city matches the located city after
        // delShi. For example, same city gives "距您<distance> | <address>"; a different city gives
        // only the address.
        if (cityDis == city && gaoDeCinema != null) {
            distance = "距您" + LocationManager.transferDistance(gaoDeCinema!!.latitude, gaoDeCinema!!.longitude) + " | "
        }
        requireView().findViewById<TextView>(R.id.tvAddress).text = distance+gaoDeCinema?.address
        requireView().findViewById<TextView>(R.id.route).isSelected = true
    }

    /**
     * Moves the camera to the city at zoom 12. A null entry moves it to 0.0, 0.0, and loadData
     * then returns without a request.
     */
    private fun loopGetCinema(locationEntry: CitiesTable?= SpHelper.localCity) {
        loadData(locationEntry)
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(
            locationEntry?.latitude?.toDouble() ?: 0.0,
            locationEntry?.longitude?.toDouble() ?: 0.0), 12f)
        )
    }

    /**
     * Observes cinemaVM with this fragment as lifecycle owner. A response without cinemaEntry
     * shows its state on the load view, and any exception from that, such as a missing view, is
     * swallowed.
     */
    private fun loadData(cityTable: CitiesTable?) {
        cityTable ?: return
        val homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        homeViewModel.getNearCinema(cityTable, "", 0, "1000")
        homeViewModel.cinemaVM.observe(this, Observer {
            if (it.cinemaEntry == null ) {
                try {
                    requireView().findViewById<MCLoadStateView>(R.id.mCabinMSv).error(it.state)
                } catch (e: Exception) {
                }
            } else {
                it.cinemaEntry?.let { cinemaEntry -> render(cinemaEntry) }
            }
        })
    }

    /**
     * Recentres at zoom 12 and redraws the map view.
     */
    private fun changeMap(latlng: LatLng) {
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12f))
        mMap.invalidate()
    }

    private fun render(cinemaEntry: CinemaEntry) {

        // Often-used stores come first, followed by the other stores, in one list that replaces
        // the previous city's; the previous overlay leaves the map.
        mMarkerList.clear()
        mClusterOverlay?.onDestroy()
        mMarkerList.addAll(cinemaEntry.data.often_use_store.filterNotNull())
        mMarkerList.addAll(cinemaEntry.data.other_store.cinemas)

        isLoadingCinema = true
        // An empty result returns here, after the previous overlay was destroyed, so no clusters
        // are added for this city.
        if (mMarkerList.isNullOrEmpty()) return
        val mItems = ArrayList<RegionItem>()
        for (cinema in mMarkerList) {
            val mLatLng = LatLng(cinema.latitude, cinema.longitude, false)
            val gaodeCinema = GaodeCinema(
                cinema.id, cinema.name,
                cinema.address, cinema.location,
                cinema.province, cinema.city, cinema.distance,
                cinema.longitude, cinema.latitude, cinema.status
            )
            val item = RegionItem(mLatLng, gaodeCinema)
            mItems.add(item)
        }
        // resources needs an attached fragment, so the overlay is built only while the fragment is
        // added.
        if(isAdded){
            // The radius is in pixels. For example, at density 3, 100 dp becomes 300 px.
            mClusterOverlay = ClusterOverlay(
                amap, mItems,
                ConvertUtils.dp2px(clusterRadius.toFloat()),
                Utils.getApp(),
                resources
            )
        }
        mClusterOverlay?.setOnClusterClickListener(this)
    }
    /**
     * Stops location updates along with the map view. mMap must have been created by onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMap.onDestroy()
        LocationManager.stopLocation()
    }

    override fun onResume() {
        super.onResume()
        mMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMap.onPause()
    }

    /**
     * Location is requested again on every start, so aMapLocation and the current-fix marker are
     * refreshed each time the fragment becomes visible.
     */
    override fun onStart() {
        super.onStart()
        startLocation()
    }

    /**
     * The map state saved here is handed back to initMapView as savedInstanceState in
     * onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMap.onSaveInstanceState(outState)
    }

    /**
     * Every marker gets the same custom_marker layout, inflated without a parent.
     */
    override fun getInfoWindow(marker: Marker): View {
        return LayoutInflater.from(context).inflate(R.layout.custom_marker, null)
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }
}

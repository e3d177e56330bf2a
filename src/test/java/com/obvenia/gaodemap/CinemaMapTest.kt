/*
 * Tests the cinema map screen built on AMap under Robolectric. Cinemas are tapped at their
 * projected screen points, which picks a cluster marker and fills the cinema card. The tests cover
 * a city change event that replaces the markers, a located city missing from the stored cities,
 * and how ClusterOverlay groups nearby items by zoom. They also check the route dialog, which
 * either fits a driving route or opens an installed map app. setUp stores the server's city list
 * so city names can be looked up later.
 */
package com.obvenia.gaodemap

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.blankj.utilcode.util.SPUtils
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.HomeViewModel
import com.obvenia.common.utils.MapUtils
import com.obvenia.gaodemap.activity.MMapActivity
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.gaodemap.entry.RegionItem
import com.obvenia.gaodemap.fragment.MMapFragment
import com.obvenia.gaodemap.interfaces.ClusterClickListener
import com.obvenia.mcabin.main.map.ClusterOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.LocalServer
import testutil.Screens
import testutil.await
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class CinemaMapTest {
    @get:Rule
    val screens = Screens()

    /**
     * 国贸 and 三里屯 are about 0.028 degrees of latitude apart (39.937530 − 39.909230), while 五道口 lies
     * about 0.12 degrees of longitude further west.
     */
    private val guomao = GaodeCinema(1, "光影私人影院（国贸店）", "北京市朝阳区建国门外大街1号B1层", "", "北京市", "北京", "", 116.460988, 39.909230)
    private val sanlitun = GaodeCinema(2, "光影私人影院（三里屯店）", "北京市朝阳区三里屯路19号院3层", "", "北京市", "北京", "", 116.455110, 39.937530)
    private val wudaokou = GaodeCinema(3, "光影私人影院（五道口店）", "北京市海淀区成府路28号2层", "", "北京市", "北京", "", 116.337600, 39.992900)

    @Before
    fun setUp() {
        LocalServer.reset()
        SPUtils.getInstance().clear()
        // the cities the home tab keeps from cinema/cities
        HomeViewModel().apply { getCitys() }.cityVM.await()!!.data.cities.forEach { LitePalManager.saveCities(it) }
    }

    private fun tap(map: MapView, at: GaodeCinema) {
        // The cinema's position is turned into pixels with the map's current projection, so the
        // tap follows any camera change.
        val p = map.map.projection.toScreenLocation(LatLng(at.latitude, at.longitude))
        // A single ACTION_UP at that point stands for the tap; the main looper is then idled so
        // the click handlers run.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The MapView is read as the first child of mapContainer, where the screen puts it.
     */
    private fun mapOf(fragment: Fragment) = fragment.requireView().findViewById<RelativeLayout>(R.id.mapContainer).getChildAt(0) as MapView

    private fun text(fragment: Fragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun cinemasShowAsClustersAndOneIsPicked() {
        val screen = screens.open(MMapActivity::class.java).get()
        val fragment = screen.supportFragmentManager.fragments[0]
        val card = fragment.requireView().findViewById<View>(R.id.dialogCinema)
        // The tap is repeated inside the wait because markers exist only after the cinemas have
        // loaded and been clustered.
        waitUntil { tap(mapOf(fragment), wudaokou); card.visibility == View.VISIBLE }
        assertEquals(wudaokou.name, text(fragment, R.id.tvCinemaName))
        // The actual text is passed as the failure message; the distance in km comes before the
        // bar and the address.
        assertTrue(text(fragment, R.id.tvAddress), text(fragment, R.id.tvAddress).matches(Regex("距您.+km \\| 北京市海淀区成府路28号2层")))
        // 国贸's marker stands for 三里屯 too (within the cluster radius)
        tap(mapOf(fragment), guomao)
        assertEquals(guomao.name, text(fragment, R.id.tvCinemaName))
        card.performClick()
        // Tapping the card stores cinema 1 as the nearby cinema and closes the map.
        assertEquals(1, SpHelper.nearbyCinema!!.id)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anotherCityReplacesTheCinemasOnTheMapEvenBeforeALocationFix() {
        val renmin = GaodeCinema(4, "光影私人影院（人民广场店）", "", "", "上海市", "上海", "", 121.475200, 31.231700)
        // An empty latitude property makes location produce no fix, so the city event must work
        // without one.
        System.setProperty("amap.location.lat", "")
        try {
            val fragment = screens.open(MMapActivity::class.java).get().supportFragmentManager.fragments[0]
            val map = mapOf(fragment)
            waitUntil { tap(map, wudaokou); text(fragment, R.id.tvCinemaName) == wudaokou.name }
            // Event 101 carries 上海's cities, and the map swaps its cinemas for those of that city.
            EventBusHelper.sendEvent(MCEvent(101, LitePalManager.getCities("上海")))
            waitUntil { tap(map, renmin); text(fragment, R.id.tvCinemaName) == renmin.name }
            // 北京's cinemas are gone from the map
            map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(wudaokou.latitude, wudaokou.longitude), 12f))
            tap(map, wudaokou)
            assertEquals(renmin.name, text(fragment, R.id.tvCinemaName))
        } finally {
            System.clearProperty("amap.location.lat")
        }
    }

    @Test
    fun aLocatedCityWithoutARowOpensTheMapThereAndARecreatedScreenKeepsOneMap() {
        // 成都 is not among the cities saved in setUp, so the map can only centre on this entry's
        // own coordinates, checked to 1e-6 at latitude 30.572815.
        SpHelper.localCity = CitiesTable(0, "成都", "104.066801,30.572815", "104.066801", "30.572815")
        val screen = screens.open(MMapActivity::class.java)
        assertEquals(30.572815, mapOf(screen.get().supportFragmentManager.fragments[0]).map.cameraPosition.target.latitude, 1e-6)
        screen.recreate()
        // After recreation there must be exactly one map fragment, not a second one added beside
        // the restored one.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is MMapFragment })
    }

    @Test
    fun itemsWithinTheRadiusShareOneMarkerUntilZoomedApart() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The camera starts at (39.93, 116.41) at zoom 12, between the three cinemas.
        val map = MapView(activity, AMapOptions().camera(CameraPosition(LatLng(39.93, 116.41), 12f, 0f, 0f)))
        activity.setContentView(map)
        val items = listOf(guomao, sanlitun, wudaokou).map { RegionItem(LatLng(it.latitude, it.longitude), it) }
        var clicked: Cluster? = null
        // At zoom 12, 国贸 and 三里屯 fall within the overlay's grouping distance of 100 and 五道口 does
        // not. Each zoom level doubles the scale, so zoom 16 spreads points 2^4 = 16 times wider.
        ClusterOverlay(map.map, items, 100, activity, activity.resources).setOnClusterClickListener(object : ClusterClickListener {
            override fun onClick(marker: Marker, cluster: Cluster) {
                clicked = cluster
            }
        })
        tap(map, guomao)
        // The cluster lists its items in the order they were given.
        assertEquals(listOf(guomao, sanlitun), clicked!!.mClusterItems.map { it.getGaodeCinema() })
        tap(map, wudaokou)
        // 五道口's marker is a cluster of one.
        assertEquals(1, clicked!!.getClusterCount())
        map.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        tap(map, sanlitun)
        // At zoom 16 三里屯 has left 国贸's cluster and stands alone.
        assertEquals(listOf(sanlitun), clicked!!.mClusterItems.map { it.getGaodeCinema() })
    }

    @Test
    fun aCinemaGetsADrivingRouteOrOpensAnInstalledMapApp() {
        // A package named MapUtils.AUTONAVI_PACKAGENAME is registered as installed, which makes
        // the dialog offer naviMap and hide baiduMap.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = MapUtils.AUTONAVI_PACKAGENAME
            applicationInfo = ApplicationInfo().apply { packageName = MapUtils.AUTONAVI_PACKAGENAME }
        })
        // The cinema passed in the intent fills the card at once, without any tap.
        val intent = Intent().putExtra("GaodeCinema", sanlitun).putExtra("isCanSelectCabin", true)
        val screen = screens.open(MMapActivity::class.java, intent).get()
        val fragment = screen.supportFragmentManager.fragments[0]
        assertEquals(sanlitun.name, text(fragment, R.id.tvCinemaName))
        // Each call opens a new selectMap dialog from the route button and returns its view.
        val choose = {
            fragment.requireView().findViewById<View>(R.id.route).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (fragment.childFragmentManager.findFragmentByTag("selectMap") as DialogFragment).requireView()
        }
        var dialog = choose()
        assertEquals("导航到 北京 ${sanlitun.address}", dialog.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.baiduMap).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.naviMap).visibility)
        dialog.findViewById<View>(R.id.route).performClick()
        // the route from the located position is fitted into view
        val centre = { mapOf(fragment).map.cameraPosition.target }
        // The fitted route centres midway between the located position and 三里屯. Latitude
        // (39.904989 + 39.937530) / 2 = 39.9212595, and longitude (116.405285 + 116.455110) / 2 =
        // 116.4301975.
        waitUntil { Math.abs(centre().latitude - (39.904989 + sanlitun.latitude) / 2) < 1e-6 }
        assertEquals((116.405285 + sanlitun.longitude) / 2, centre().longitude, 1e-6)

        dialog = choose()
        dialog.findViewById<View>(R.id.naviMap).performClick()
        // Tapping naviMap starts an amapuri intent whose query carries the destination latitude
        // and address.
        val navi = shadowOf(screen).nextStartedActivity.data!!
        assertEquals("amapuri", navi.scheme)
        assertEquals(sanlitun.latitude.toString(), navi.getQueryParameter("dlat"))
        assertEquals(sanlitun.address, navi.getQueryParameter("dname"))
    }
}

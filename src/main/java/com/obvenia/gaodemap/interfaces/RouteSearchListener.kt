/*
 * Draws the result of a driving route search onto an AMap. On a successful drive result, the
 * points of every step polyline in every path are gathered into one list. The map is then cleared,
 * a start marker and an optional end marker are added, the line is drawn, and the camera is fitted
 * to all points. Bus, ride and walk results are ignored.
 */
package com.obvenia.gaodemap.interfaces

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.blankj.utilcode.util.Utils
import com.obvenia.common.R
import com.obvenia.gaodemap.util.BitmapUtils

class RouteSearchListener : RouteSearch.OnRouteSearchListener {

    private val aMap: AMap
    private val endLatLng: LatLng
    /**
     * This controls whether a marker is placed at endLatLng. It defaults to false when the caller
     * leaves it out.
     */
    private val showEndPoint: Boolean?

    constructor(aMap: AMap, endLatLng: LatLng, showEndPoint: Boolean? = false) : super() {
        this.aMap = aMap
        this.endLatLng = endLatLng
        this.showEndPoint = showEndPoint
    }

    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult, rCode: Int) {
        // Only rCode 1000 is handled. Any other code leaves the map as it is.
        if (rCode == 1000) {
            val paths = driveRouteResult.paths
            // All paths are flattened into one list, so several paths are drawn as a single
            // connected line.
            var list: MutableList<LatLng> = mutableListOf()
            paths.forEach {
                val steps = it.steps
                steps.forEach {
                    val polyline = it.polyline
                    polyline.forEach {
                        list.add(LatLng(it.latitude, it.longitude))
                    }
                }
            }
            // Clearing first removes markers and lines from earlier searches. It must run before
            // the adds below, or it would also wipe this route.
            aMap.clear()
            if (list.isNotEmpty()) {
                // The first gathered point becomes the start marker. It is skipped when the result
                // held no points.
                aMap.addMarker(MarkerOptions().position(list[0]))
            }
            if (showEndPoint!!) {
                // The end marker sits at endLatLng, not at the last route point, and uses the icon
                // from BitmapUtils.
                aMap.addMarker(MarkerOptions().icon(BitmapUtils.getBitmapDes(Utils.getApp())).position(endLatLng))
            }
            aMap.addPolyline(
                PolylineOptions().addAll(list).width(10f).color(Utils.getApp().resources.getColor(R.color.terra_cotta))
            )
            val builder = LatLngBounds.Builder()
            for (i in list.indices) {
                builder.include(list[i])
            }
            // The 200 is the padding in pixels kept between the bounds and the map edges.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200))
        }
    }

    override fun onBusRouteSearched(busRouteResult: BusRouteResult, i: Int) {

    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult, i: Int) {

    }

    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult, i: Int) {

    }
}

/*
 * Creates a map view centred on a given point and adds it to a layout, then stores that view's map
 * in a shared singleton field.
 */
package com.obvenia.gaodemap

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

object GaodeManager {

    /**
     * Set only by initAmap, and reading it earlier throws, so initAmap must be given the view from
     * initMapView first.
     */
    lateinit var aMap: AMap

    fun initMapView(context: Context, centerLocation: LatLng, savedInstanceState: Bundle?, view: RelativeLayout): MapView {
        //创建选项对象
        val options = AMapOptions()
        // Zoom level 10, with zero tilt and zero bearing.
        val position = CameraPosition(centerLocation, 10f, 0f, 0f)
        options.camera(position)
        val mapView = MapView(context, options)
        // Passes on the saved state so the map view can restore itself when the screen is
        // re-created.
        mapView.onCreate(savedInstanceState)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        view.addView(mapView, params)
        return mapView
    }

    fun initAmap(mapView: MapView): AMap {
        aMap = mapView.map
        return aMap
    }

}

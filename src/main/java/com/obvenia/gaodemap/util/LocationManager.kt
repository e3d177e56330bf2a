/*
 * Wraps AMap's location client for single-fix positioning and measures straight-line distance from
 * the saved local city. Each location() call builds a new client and option set, starts it and
 * keeps it in the shared field. stopLocation() stops only whichever client was stored last.
 */
package com.obvenia.gaodemap.util

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.obvenia.common.db.defaultLocation
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.utils.MCUtils

object LocationManager {

    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * 开启定位
     */
    fun location(context: Context): AMapLocationClient? {
        mLocationClient = AMapLocationClient(context)
        mLocationOption = AMapLocationClientOption()
        mLocationOption?.isNeedAddress = true
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption?.isOnceLocationLatest = true
        // With these options the client reports one fix and then ends the request, rather than
        // updating continuously.
        mLocationOption?.isOnceLocation = true
        mLocationClient?.setLocationOption(mLocationOption)
        mLocationClient?.startLocation()
        return mLocationClient
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        if (mLocationClient != null) {
            mLocationClient?.stopLocation()
        }
    }

    /**
     * 计算两个点之间的直线距离
     */
    fun transferDistance(latitude: Double, longitude: Double): String {
        val localCity = SpHelper.localCity ?: defaultLocation
        val startLatLng = LatLng(localCity.latitude.toDouble(), localCity.longitude.toDouble())
        val endLatLng = LatLng(latitude, longitude)
        // The result is the straight-line distance in metres. It is passed to
        // MCUtils.formatDistance as text.
        val distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng)
        return MCUtils.formatDistance(distance.toString())
    }
}

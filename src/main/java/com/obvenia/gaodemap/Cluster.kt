/*
 * Groups cluster items around one map position: items are appended to a list that starts empty,
 * and the count is that list's size; a marker and a cinema can be attached.
 */
package com.obvenia.gaodemap

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.gaodemap.interfaces.ClusterItem

class Cluster(var mLatLng: LatLng, mGaodeCinema: GaodeCinema) {
    var mClusterItems: MutableList<ClusterItem>
    var mMarker: Marker? = null

    init {
        mClusterItems = ArrayList()
    }

    /**
     * Filled from the constructor argument but nullable, so it can later be set to null.
     */
    var mGaodeCinema: GaodeCinema? = mGaodeCinema

    fun addClusterItem(clusterItem: ClusterItem) {
        mClusterItems.add(clusterItem)
    }

    fun getClusterCount(): Int {
        return mClusterItems.size
    }


}

/*
 * Adapts a cinema and its coordinates to the ClusterItem interface, returning both values exactly
 * as given to the constructor.
 */
package com.obvenia.gaodemap.entry

import com.amap.api.maps.model.LatLng
import com.obvenia.gaodemap.interfaces.ClusterItem

class RegionItem(private var mLatLng: LatLng, private var mCinema: GaodeCinema) : ClusterItem {

    override fun getPosition(): LatLng {
        return mLatLng
    }

    override fun getGaodeCinema(): GaodeCinema {
        return mCinema
    }
}

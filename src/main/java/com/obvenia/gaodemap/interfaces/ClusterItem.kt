/*
 * Describes a map point that can be clustered: its position and the GaodeCinema it carries.
 */
package com.obvenia.gaodemap.interfaces

import com.amap.api.maps.model.LatLng
import com.obvenia.gaodemap.entry.GaodeCinema

interface ClusterItem {

    fun getPosition(): LatLng

    fun getGaodeCinema(): GaodeCinema
}

package com.obvenia.gaodemap.interfaces

import com.amap.api.maps.model.Marker
import com.obvenia.gaodemap.Cluster

/**
 * Receives taps on aggregated markers together with the Cluster that was tapped.
 */
interface ClusterClickListener {

    /**
     * 点击聚合marker回调
     * @param marker
     * @param cluster 当前点击的marker的聚合类
     */
    fun onClick(marker: Marker, cluster: Cluster)
}

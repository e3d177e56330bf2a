/*
 * Registers itself as the map's camera and marker-click listener when constructed, then rebuilds
 * all cluster markers each time a camera move ends. assignClusters removes the old markers. It
 * puts each item into the first cluster whose first point lies within clusterSize pixels, or
 * starts a new cluster at that item. It then adds one marker per cluster with the Cluster stored
 * as the marker's object. A marker tap hands that Cluster to the listener.
 */
package com.obvenia.mcabin.main.map

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.obvenia.gaodemap.Cluster
import com.obvenia.gaodemap.entry.RegionItem
import com.obvenia.gaodemap.interfaces.ClusterClickListener
import com.obvenia.mcabin.R

/**
 * Groups the items whose screen points lie within clusterSize pixels of a cluster's first point,
 * shows one marker per cluster with its item count, and groups again when the camera stops.
 */
class ClusterOverlay(
    private val aMap: AMap,
    private val items: List<RegionItem>,
    private val clusterSize: Int,
    private val context: Context,
    private val resources: Resources
) : AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private val clusters = ArrayList<Cluster>()
    private var clusterClickListener: ClusterClickListener? = null

    init {
        // These calls replace any listeners the map already had. onDestroy sets them to null and
        // does not restore earlier ones.
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMarkerClickListener(this)
        // Runs during construction, so the first markers use the projection the camera has at that
        // moment.
        assignClusters()
    }

    fun setOnClusterClickListener(listener: ClusterClickListener) {
        clusterClickListener = listener
    }

    /**
     * Left empty, so grouping happens only once the camera settles, in onCameraChangeFinish.
     */
    override fun onCameraChange(position: CameraPosition) {
    }

    override fun onCameraChangeFinish(position: CameraPosition) {
        assignClusters()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Markers whose object is not a Cluster return false, which leaves the tap to the map's
        // default handling.
        val cluster = marker.`object` as? Cluster ?: return false
        clusterClickListener?.onClick(marker, cluster)
        return true
    }

    /** Takes this overlay off the map: its markers go, and camera moves no longer group again. */
    fun onDestroy() {
        aMap.setOnCameraChangeListener(null)
        aMap.setOnMarkerClickListener(null)
        removeMarkers()
    }

    private fun removeMarkers() {
        // mMarker may be null for a cluster that never got a marker.
        clusters.forEach { it.mMarker?.remove() }
        clusters.clear()
    }

    private fun assignClusters() {
        val projection = aMap.projection
        removeMarkers()
        for (item in items) {
            // Points come from the current projection, so the same items group differently at each
            // zoom level.
            val point = projection.toScreenLocation(item.getPosition())
            // Distance is measured to the cluster's first item, so the result depends on item
            // order. With clusterSize 100, an item 90 px from the first joins it, while one 180 px
            // away starts a new cluster, even though it is only 90 px from the second.
            var cluster = clusters.find {
                val centre = projection.toScreenLocation(it.mLatLng)
                Math.hypot((point.x - centre.x).toDouble(), (point.y - centre.y).toDouble()) < clusterSize
            }
            if (cluster == null) {
                cluster = Cluster(item.getPosition(), item.getGaodeCinema())
                clusters.add(cluster)
            }
            cluster.addClusterItem(item)
        }
        for (cluster in clusters) {
            val marker = aMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(cluster.mLatLng).icon(clusterIcon(cluster.getClusterCount()))
            )
            marker.`object` = cluster
            cluster.mMarker = marker
        }
    }

    /**
     * The icon is a TextView showing the count over the ic_cluster drawable, turned into a bitmap
     * for each marker.
     */
    private fun clusterIcon(count: Int) = BitmapDescriptorFactory.fromView(TextView(context).apply {
        text = count.toString()
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = resources.getDrawable(R.drawable.ic_cluster)
    })
}

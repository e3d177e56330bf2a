// Stand-in for the AMap SDK (com.amap.api.maps.model): a marker on a MapView, drawn by it.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/**
 * Position, icon and anchor are fixed when the marker is made here, unlike the SDK's Marker, which
 * has setters for them.
 */
public final class Marker {
    private final List<Marker> owner;
    private final View view;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private Object object;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker: lives in owner and redraws view when changed. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Only sets a flag and draws nothing, unlike the SDK, which opens the info window on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}

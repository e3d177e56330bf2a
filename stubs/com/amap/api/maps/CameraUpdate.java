// Stand-in for the AMap SDK (com.amap.api.maps): a camera change, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** The camera after this change, for a view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition camera, int width, int height);
}

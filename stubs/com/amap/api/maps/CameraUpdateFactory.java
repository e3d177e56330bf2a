// Stand-in for the AMap SDK (com.amap.api.maps): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                LatLng sw = bounds.southwest, ne = bounds.northeast;
                LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
                double spanLat = ne.latitude - sw.latitude, spanLng = ne.longitude - sw.longitude;
                double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
                double pixelsPerDegree = Math.min(spanLng > 0 ? w / spanLng : Double.MAX_VALUE,
                        spanLat > 0 ? h / spanLat : Double.MAX_VALUE);
                float zoom = AMap.MAX_ZOOM;
                // Zoom is worked out from flat degrees, not Mercator as in the AMap SDK, so bounds
                // away from the equator get a different zoom; it is left unclamped until
                // moveCamera.
                if (pixelsPerDegree < Double.MAX_VALUE) zoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
                return new CameraPosition(centre, zoom, c.tilt, c.bearing);
            }
        };
    }
}

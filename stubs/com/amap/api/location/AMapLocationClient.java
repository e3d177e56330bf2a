// Stand-in for the AMap location SDK (com.amap.api.location): the device's location. startLocation
// reports, on the main thread, one location read from the system properties amap.location.lat,
// .lng, .city, .citycode and .adcode (default: Beijing, the app's default city). Coordinates that
// are empty or not numbers report error code 12 (no location).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private void report() {
        if (listener == null) return;
        AMapLocation location;
        try {
            location = new AMapLocation(0,
                    Double.parseDouble(System.getProperty("amap.location.lat", "39.904989")),
                    Double.parseDouble(System.getProperty("amap.location.lng", "116.405285")),
                    System.getProperty("amap.location.city", "北京"),
                    System.getProperty("amap.location.citycode", "010"),
                    System.getProperty("amap.location.adcode", "110000"));
        } catch (NumberFormatException e) {
            location = new AMapLocation(12, 0, 0, "", "", "");
        }
        listener.onLocationChanged(location);
    }
}

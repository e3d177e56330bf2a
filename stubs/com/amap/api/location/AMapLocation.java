// Stand-in for the AMap location SDK (com.amap.api.location): one location report. errorCode 0 is
// a fix; 12 means no location is available.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;
    private final String adCode;

    AMapLocation(int errorCode, double latitude, double longitude, String city, String cityCode, String adCode) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    /** Only the city is known, so it is the address too. */
    public String getAddress() {
        return city;
    }
}

// Stand-in for the AMap location SDK: there is no device or location server here, so each startLocation() reports one
// fix read from system properties (ehealth.location.lat, .lon, .city, .adcode, .aoi; defaults: central Beijing),
// delivered on the main thread a moment after the request, as a device's fix comes (FIX_MILLIS). A lat/lon that is not
// a number reports error code 12 instead. Only the members this app calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** How long the fix takes after startLocation(). */
    static final long FIX_MILLIS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocation location = readSetting();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        }, FIX_MILLIS);
    }

    static AMapLocation readSetting() {
        AMapLocation location = new AMapLocation("stand-in");
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("ehealth.location.lat", "39.9042")));
            location.setLongitude(Double.parseDouble(System.getProperty("ehealth.location.lon", "116.4074")));
        } catch (NumberFormatException e) {
            location.setErrorCode(12);
            location.setErrorInfo("no location: ehealth.location.lat/lon not set to numbers");
            return location;
        }
        location.setCity(System.getProperty("ehealth.location.city", "北京市"));
        location.setAdCode(System.getProperty("ehealth.location.adcode", "110101"));
        location.setAoiName(System.getProperty("ehealth.location.aoi", location.getCity()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

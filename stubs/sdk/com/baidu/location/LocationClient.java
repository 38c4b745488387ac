/*
 * Stand-in for the Baidu location SDK's client (a device and network service that can't be had
 * here). The position comes from a setting: LOCATION_LATITUDE and LOCATION_LONGITUDE (degrees) and
 * LOCATION_ADDRESS in /assets/config.properties on the class path. start() delivers one network
 * fix (type 161) stamped with the current time on the main thread; without the setting there is
 * no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    /**
     * The context is ignored here; the SDK's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
        requestLocation();
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public int requestLocation() {
        final BDLocation location = readSetting();
        if (!mStarted || location == null) {
            return 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation readSetting() {
        Properties properties = new Properties();
        try (InputStream in = LocationClient.class.getResourceAsStream("/assets/config.properties")) {
            if (in == null) {
                return null;
            }
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        String lat = properties.getProperty("LOCATION_LATITUDE");
        String lng = properties.getProperty("LOCATION_LONGITUDE");
        if (lat == null || lng == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        // Type and radius are fixed in this stub, while the SDK reports the kind and accuracy of
        // each real fix.
        location.setLocType(161);
        location.setRadius(50f);
        location.setAddrStr(properties.getProperty("LOCATION_ADDRESS", ""));
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date()));
        return location;
    }
}

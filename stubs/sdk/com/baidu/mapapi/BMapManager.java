/*
 * Stand-in for the Baidu map SDK's engine manager. The app only starts and stops it; no map is
 * drawn, so init only checks that a key was given and reports nothing wrong.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private boolean mInited;

    public BMapManager(Context context) {
    }

    /**
     * The listener is never called here, unlike the SDK, which reports key checks to
     * onGetPermissionState.
     */
    public boolean init(String key, MKGeneralListener listener) {
        mInited = key != null && key.length() > 0;
        return mInited;
    }

    public void destroy() {
        mInited = false;
    }
}

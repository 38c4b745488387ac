/*
 * Stand-in for the Baidu map SDK (no registry serves it): the callbacks the app implements.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}

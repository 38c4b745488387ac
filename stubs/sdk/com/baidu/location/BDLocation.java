/*
 * Stand-in for the Baidu location SDK's fix: coordinates in degrees, type (61 GPS, 161 network),
 * address, time "yyyy-MM-dd HH:mm:ss" and radius in metres.
 */
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private int mLocType;
    private String mAddrStr;
    private String mTime;
    private float mRadius;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public void setLocType(int locType) {
        mLocType = locType;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
}

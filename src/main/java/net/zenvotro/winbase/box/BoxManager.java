/*
 * Singleton that decides whether the device is on the box's Wi-Fi by SSID prefix. Through an 11302
 * request, it also learns whether the box answers and what type it reports. The answer is cached
 * in volatile fields, which onResult sets on the main thread. isConnectable and getBoxType combine
 * the cache with a fresh SSID check, so leaving the Wi-Fi counts at once, even before destory
 * clears the cache. Each 11302 outcome, good or bad, is also broadcast with EXTRA_STATUS.
 */
package net.zenvotro.winbase.box;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The in-cinema box. The app is on the box when the Wi-Fi's SSID starts with the setting
 * BOX_WIFI_HEADER; then screens and downloads ask the box instead of the server. 11302 asks the
 * box whether it is ready and of which type; the answer goes out as the box-status broadcast.
 */
public class BoxManager {

    private static final String TAG = BoxManager.class.getSimpleName();

    private static BoxManager sInstance;

    private final Context mContext;
    /**
     * Volatile, so a read on another thread sees what onResult last wrote.
     */
    private volatile boolean mConnectable = false;
    private volatile int mBoxType = 0;
    /**
     * Global switch: send11302 warns only when both this and its own argument are true.
     */
    private boolean mShowWarnMsg = true;

    private BoxManager(Context context) {
        // The application Context is kept, so the singleton never holds an activity passed in.
        mContext = context.getApplicationContext();
    }

    public static synchronized BoxManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BoxManager(context);
        }
        return sInstance;
    }

    public boolean isConnectToBox() {
        String header = WinProperty.getInstance().getParameter("BOX_WIFI_HEADER");
        String ssid = BoxUtils.getWifiSSID(mContext);
        // An empty or missing BOX_WIFI_HEADER never matches, so without that setting the app is
        // never on a box.
        return header != null && header.length() > 0 && ssid != null && ssid.startsWith(header);
    }

    /**
     * The box answered the last 11302 and is still the Wi-Fi the device is on.
     */
    public boolean isConnectable() {
        return mConnectable && isConnectToBox();
    }

    /**
     * The type the box gave in its last 11302 answer (0 before any), -1 when not on a box.
     */
    public int getBoxType() {
        return isConnectToBox() ? mBoxType : -1;
    }

    public void setShowWarnMsg(boolean show) {
        mShowWarnMsg = show;
    }

    /**
     * Asks the box whether it is ready; with showWarnMsg (and warnings not switched off) a box
     * that does not answer is told to the user. Does nothing off the box's Wi-Fi.
     */
    public void send11302(final boolean showWarnMsg) {
        if (!isConnectToBox()) {
            // Off the box's Wi-Fi, the cached answer is dropped and no request or broadcast is
            // made.
            mConnectable = false;
            return;
        }
        new BoxProtocolBase(mContext) {
            @Override
            public int getType() {
                return 11302;
            }

            @Override
            public String getRequestInfo() {
                return "{}";
            }

            @Override
            public int getRequestType() {
                return 0;
            }

            @Override
            public byte[] getFile() {
                return null;
            }

            @Override
            public void onResult(int type, int error, String result) {
                // BoxProtocolBase reports 0 for a JSON answer with no error field, so such an
                // answer also counts as ready.
                mConnectable = error == 0;
                if (mConnectable) {
                    try {
                        // A ready answer without content keeps the type from the previous answer.
                        mBoxType = new JSONObject(result).getJSONObject("content").optInt("type", 0);
                    } catch (Exception e) {
                        WinLog.e(TAG, "11302 answer without content: " + result);
                    }
                } else if (showWarnMsg && mShowWarnMsg) {
                    // This runs on the main thread, so the toast can be shown directly.
                    Toast.makeText(mContext, "无法连接影院盒子", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(BoxConstants.getActionBoxStatus());
                // 0 means ready; 1 covers every other outcome, including no answer at all.
                intent.putExtra(BoxConstants.EXTRA_STATUS, mConnectable ? 0 : 1);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void clearData() {
            }
        }.sendRequest();
    }

    /**
     * Forgets the box's answer; the next 11302 asks again.
     */
    public void destory() {
        mConnectable = false;
        mBoxType = 0;
    }
}

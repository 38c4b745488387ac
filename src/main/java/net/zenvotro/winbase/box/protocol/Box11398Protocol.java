/*
 * Builds the 11398 request from the newest downloaded version and the refresh flag. When the
 * answer arrives, it keeps each 398 list as a JSON string for the caller to read through
 * getDownloadStrings. The base class calls onResult on the main thread before any listener, so a
 * listener can read the lists at once.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 11398: asks the box for its download lists. Sends {"ver": the newest version downloaded,
 * "refresh": 1 to get every list again}; the answer's content is {"398s":[list, ...]}, each list
 * a 398 download list for DownloadService.
 */
public class Box11398Protocol extends BoxProtocolBase {

    private static final String TAG = Box11398Protocol.class.getSimpleName();

    private final List<String> mDownloadStrings = new ArrayList<String>();

    public Box11398Protocol(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return 11398;
    }

    @Override
    public String getRequestInfo() {
        JSONObject info = new JSONObject();
        try {
            // With refresh 0, the box sends only lists newer than this version.
            info.put("ver", DownloadSharedHelper.getDownloadVersion(mContext));
            info.put("refresh", BoxConstants.sRefresh11398 ? 1 : 0);
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        // Cleared after every build, so a refresh set by DownloadBoxService reaches only one
        // request.
        BoxConstants.sRefresh11398 = false;
        return info.toString();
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
        // Cleared first, so a failed or unanswered request leaves an empty list rather than the
        // previous one.
        mDownloadStrings.clear();
        if (error != 0 || result == null) {
            return;
        }
        try {
            JSONArray lists = new JSONObject(result).getJSONObject("content").getJSONArray("398s");
            for (int i = 0; i < lists.length(); i++) {
                // An answer {"content":{"398s":[A,B]}} yields two strings, A and B as JSON text. A
                // bad entry stops the loop but keeps the lists read before it.
                mDownloadStrings.add(lists.getJSONObject(i).toString());
            }
        } catch (JSONException e) {
            WinLog.e(TAG, "no 398 lists in the answer: " + e.getMessage());
        }
    }

    @Override
    public void clearData() {
        mDownloadStrings.clear();
    }

    public List<String> getDownloadStrings() {
        // Returns the live list, which the next answer or clearData empties again.
        return mDownloadStrings;
    }
}

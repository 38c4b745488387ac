/*
 * Builds the POST body that uploads stored error events. The device maker and phone type appear
 * once at the top, then one item per event in mEvents with its time, versions, location, network,
 * storage, memory and account values. The server's answer is not read, since onResult does
 * nothing.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: WinProtocol432
 * @Function: 上传错误信息接口
 */
public class WinProtocol432 extends WinProtocolBase {

    private String ITEMS = "items";

    public WinProtocol432(Context context) {
        super(context);
        PROTOCOL_ID = 432;
    }

    @Override
    public void onResult(int type, Response response, String message) {
    }

    @Override
    public String getRequestInfo() {
        getBaseContent();
        JSONObject obj = new JSONObject();

        try {
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);

            // 每条错误事件带有发生时的设备、网络、存储和用户状态
            JSONArray items = new JSONArray();
            // Every entry of mEvents must be a WinStatErrorEvent, or the cast throws
            // ClassCastException. An empty list gives "items": [].
            for (int i = 0; i < mEvents.size(); i++) {
                WinStatErrorEvent event = (WinStatErrorEvent) mEvents.get(i);
                JSONObject item = new JSONObject();
                item.put("objid", event.getObjId());
                // The start time stored with the event is formatted by UtilsDate. The flag fields
                // go out as the 1 or 0 the event recorded.
                item.put("time", UtilsDate.getyyyyMMddHHmmss_f2(event.getEventStartTime()));
                item.put(OSVER, event.getOSVersion());
                item.put("appver", event.getAppVersion());
                item.put("cellid", event.getCellID());
                // lat and lon are 0 when no location was known, and cellid is -1 when no GSM cell
                // was read.
                item.put("lat", event.getCurrentLat());
                item.put("lon", event.getCurrentLon());
                item.put("gps", event.getGPSEnabled());
                item.put("inet", event.getInternetConnected());
                item.put("network", event.getNetWorkType());
                item.put("wifi", event.getWifiEnabled());
                item.put("sd", event.getExternalStorageState());
                item.put("sdfree", event.getSdcardFreeSpace());
                item.put("sdtotal", event.getSdcardTotoalSpace());
                item.put("freemem", event.getSystemFreeMemory());
                item.put("freesys", event.getSystemFreeSpace());
                item.put("account", event.getUserAccount());
                item.put("pwd", "");
                item.put("detail", event.getDetailInfo());
                items.put(item);
            }
            // items is added only after the loop, so an exception inside it returns a body with
            // the maker and phone type but no items array.
            obj.put(ITEMS, items);
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }

        WinLog.D(TAG, obj.toString());
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return POST;
    }
}

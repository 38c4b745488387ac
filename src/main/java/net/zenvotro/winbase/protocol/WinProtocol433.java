/*
 * Builds the JSON body of the statistics upload request, protocol 433, which is sent by POST.
 * getRequestInfo writes device fields and a network label from getNetType, which passes mobile
 * subtypes to getMobileNet. It then adds one item per WinStatEvent in the inherited mEvents list
 * and lets appendExtras attach each item's extras object. onResult ignores the response. A
 * JSONException stops the building, but the partly built object is still returned.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: WinProtocol433
 * @Function: 上传统计信息接口
 */
public class WinProtocol433 extends WinProtocolBase {
    
    /**
     * JSON key names for the request; USER_ID is written at the top level, in each item and inside
     * each item's extras.
     */
    private String APPVER = "appver";
    
    private String ITEMS = "items";

    private String NETWORK = "network";

    private String STARTTIME = "starttime";

    private String ENDTIME = "endtime";
    
    private String OBJECTID = "objid";
    
    private String OBJDESP = "objdesp";
    
    private String TC = "tc";
    
    private String PTC = "ptc";
    
    private String OBJEXTRAS = "extras";
    
    private String RESVER = "resver";
    
    private String LAT = "lat";

    private String LOT = "lot";
    
    private String LOC_DESP = "locdesp";
    
    private String USER_ID = "userId";
    
    /**
     * Refreshed from getAppVersion on every getRequestInfo call.
     */
    private String appver;
    
    public WinProtocol433(Context context) {
        super(context);
        PROTOCOL_ID = 433;
    }
    
    /**
     * Maps a TelephonyManager subtype to "2G", "3G" or "4G", so NETWORK_TYPE_HSPAP gives "3G";
     * NETWORK_TYPE_UNKNOWN and any subtype not listed give "none".
     */
    private String getMobileNet(int subType) {
        String nts = "none";
        
        switch (subType) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            nts = "none";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT: 
            nts = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA: 
            nts = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE: 
            nts = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS: 
            nts = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA: 
            nts = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN: 
            nts = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE: 
            nts = "4G";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS: 
            nts = "3G";
            break;
        default:
            break;
        }
        
        return nts;
    }

    /**
     * Returns "WIFI", a mobile generation label, or "none" when there is no active network or it
     * is any other connection type.
     */
    private String getNetType() {

        ConnectivityManager mng = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mng.getActiveNetworkInfo();

        // -1: 没有活动网络
        int nt = -1;

        // nt stays -1 when info is null, which matches no case, so the result is "none".
        if (info != null) {
            nt = info.getType();
        }

        String nts = "none";

        switch (nt) {
            case ConnectivityManager.TYPE_MOBILE:
                // info cannot be null here, because nt only equals TYPE_MOBILE after
                // info.getType() has been read.
                nts = getMobileNet(info.getSubtype());
                break;
            case ConnectivityManager.TYPE_WIFI:
                nts = "WIFI";
                break;
            default:
                break;
        }

        return nts;
    }
    
    @Override
    public void onResult(int type, Response response, String message) {
    }

    @Override
    public String getRequestInfo() {
        // Runs before the inherited manufacturer, phonetype and osver fields are read below.
        getBaseContent();
        appver = getAppVersion();
        JSONObject obj = new JSONObject();
        
        try {

            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            obj.put(OSVER, osver);
            obj.put(APPVER, appver);
            obj.put(NETWORK, getNetType());
            
            // The top-level userId is added only when the group string equals "lorealba", ignoring
            // case.
            if ("lorealba".equalsIgnoreCase(WinBase.getGroupString())) {
                obj.put(USER_ID, AccountHelper.getInstance(WinBase.getApplication()).getBaid(null));
            }
            
            // With no events, the items key is left out entirely instead of being sent as an empty
            // array.
            if (!mEvents.isEmpty()) {
                WinStatEvent event;
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < mEvents.size(); i++) {
                    // Every entry must be a WinStatEvent; any other type throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    event = (WinStatEvent) mEvents.get(i);  
                    JSONObject itemsObj = new JSONObject();
                    itemsObj.put(STARTTIME, UtilsDate.getyyyyMMddHHmmss_f2(event.getEventStartTime()));
                    
                    // Events of type 2 carry only a start time and no endtime key.
                    if (event.getEventType() != 2) {
                        itemsObj.put(ENDTIME, UtilsDate.getyyyyMMddHHmmss_f2(event.getEventEndTime()));
                    }
                    
                    itemsObj.put(OBJECTID, event.getObjId());
                    
                    if (event.getDescription() != null) {
                        itemsObj.put(OBJDESP, event.getDescription());
                    }

                    if (event.getPtc() != null) {
                        itemsObj.put(PTC, event.getPtc());
                    }
                    
                    if (event.getTc() != null) {
                        itemsObj.put(TC, event.getTc());
                    }
                    
                    // Writes resver and extras into the item; an extras string that is not valid
                    // JSON throws here and ends the whole loop.
                    appendExtras(itemsObj, event);
                    
                    if (event.getLat() != null) {
                        itemsObj.put(LAT, event.getLat());
                    }
                    
                    if (event.getLot() != null) {
                        itemsObj.put(LOT, event.getLot());
                    }
                    
                    if (event.getLocDes() != null) {
                        itemsObj.put(LOC_DESP, event.getLocDes());
                    }
                    
                    if (event.getUserId() != null) {
                        itemsObj.put(USER_ID, event.getUserId());
                    }

                    jsonEventItems.put(itemsObj);
                }
                obj.put(ITEMS, jsonEventItems);
            }
            
        } catch(JSONException e) {
            // Keys already put stay in obj, so the request can still go out with only some items
            // or with no items key at all.
            WinLog.e(TAG, e.getMessage());
        }
        
        WinLog.D(TAG, obj.toString());
        return obj.toString();
    }


    /**
     * 添加中扩展信息到json对象.
     * @param itemsObj json对象
     * @param event 事件扩展信息
     * @return 事件扩展信息
     * @throws JSONException JSONException
     */
    private JSONObject appendExtras(JSONObject itemsObj, WinStatEvent event) throws JSONException {
        // The parsed extras object is returned, but getRequestInfo ignores that value.
        JSONObject js = null;
        if (event.getExtras() != null) {
            js = new JSONObject(event.getExtras());
            // resver is copied from the extras up to the item's top level; org.json's put with a
            // null value removes the key, so the key is absent when the extras have none.
            itemsObj.put(RESVER, js.opt(RESVER));
        }

        // A new extras object is created only when there are no extras but there is a userId, so
        // that the userId still gets sent.
        if (event.getUserId() != null && js == null) {
            js = new JSONObject();
        }
        
        if (js != null) {
            // With extras {"resver":"3"} and userId "u1", the item gets resver "3" and extras
            // {"resver":"3","userId":"u1"}. When userId is null, the put removes any userId key
            // that was in the parsed extras.
            js.put(USER_ID, event.getUserId());
            itemsObj.put(OBJEXTRAS, js);
        }
        return js;
    }
    
    @Override
    public int getProtocalType() {
        return POST;
    }
}

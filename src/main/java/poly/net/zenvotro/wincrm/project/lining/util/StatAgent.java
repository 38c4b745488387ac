/*
 * Sends click and view statistics events through WinStatUtils, attaching the current POI as a JSON
 * extra of the form {"poi": value} built by getPOIObject.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.location.LocationHelper;

public class StatAgent {

    public static void addClickEventWithPOI(Context context, String objid) {
        // This form passes an empty description.
        addClickEventWithPOI(context, objid, "");
    }

    public static void addClickEventWithPOI(Context context, String objid,
            String desp) {
        JSONObject jsonObj = getPOIObject(context);
        WinStatUtils.addClickEvent(context, objid, desp, jsonObj);
    }

    public static void addViewEventWithPOI(Context context, String objid,
            String desp, long starttime, long endtime) {
          JSONObject jsonObj = getPOIObject(context);
        WinStatEvent mEvent = new WinStatEvent(1);
        mEvent.setObjId(objid);
        mEvent.setDescription(desp);
        // The POI object is passed as its JSON text.
        mEvent.setExtras(jsonObj.toString());
        mEvent.setEventStartTime(starttime);
        mEvent.setEventEndTime(endtime);
        WinStatUtils.AddViewEvent(context, mEvent);
    }

    public static JSONObject getPOIObject(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            String poiStr = LocationHelper.getPOI(context);
            // A null or empty POI is stored as an empty string. If put throws, the exception is
            // ignored and the object is returned as it stands.
            poiStr = TextUtils.isEmpty(poiStr) ? "" : poiStr;
            jsonObj.put("poi", poiStr);
        } catch (JSONException e) {
        }
        
        return jsonObj;
    }

}

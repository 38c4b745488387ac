/*
 * Defines the 11630 box request, which sends the POI when it is known. A successful reply's
 * content.630 object is parsed into a Result630 only to read its hall id. The 630 object text, not
 * the whole reply, is saved through OrderPersist under the POI and that hall id, and nothing is
 * kept in memory here.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;

public class Box11630Protocol extends BoxProtocolBase {

	public Box11630Protocol(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 11630;
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		String poi = LocationHelper.getPOI(mContext);
		if (!TextUtils.isEmpty(poi)) {
			try {
				object.put("poi", poi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object.toString();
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
		if (result != null && error == 0) {

			try {
				JSONObject json = new JSONObject(result)
						.getJSONObject("content").getJSONObject("630");
				Result630 result630 = new Result630();
				result630.onParse(json);
				// A missing hall or any parse error throws inside the try, so nothing is saved for
				// that reply.
				OrderPersist.save630WithPOI(LocationHelper
						.getPOI(WinCRMApp.getApplication()),
						result630.hall.hallId, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearData() {
	}

}

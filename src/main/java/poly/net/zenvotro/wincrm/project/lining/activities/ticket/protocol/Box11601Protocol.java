/*
 * Defines the 11601 box request, whose body is a JSON object carrying the current POI when one is
 * known. A successful reply has its content.601 object parsed into a Result601, which is published
 * through TicketData. The full reply text is then saved under the POI through OrderPersist.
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
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;

public class Box11601Protocol extends BoxProtocolBase {

	private final Context mContext;

	public Box11601Protocol(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public int getType() {
		return 11601;
	}

	@Override
	public String getRequestInfo() {
		// With no POI the body is the empty JSON object "{}".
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
		// A non-zero error or a null result leaves earlier stored data untouched. Any parse or
		// save failure is printed, and if saving fails the parsed result has already been set.
		if (result != null && error == 0) {
			try {
				JSONObject json = new JSONObject(result)
						.getJSONObject("content").getJSONObject("601");
				Result601 rst = new Result601();
				rst.onParse(json);
				TicketData.setResult601(rst);
				// 保存json数据
				OrderPersist.save601WithPOI(LocationHelper
						.getPOI(WinCRMApp.getApplication()), result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearData() {
	}

}

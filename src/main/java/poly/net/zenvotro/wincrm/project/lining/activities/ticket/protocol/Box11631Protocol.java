/*
 * Defines the 11631 box request, which sends no request body. A successful reply's content.631
 * object is parsed into a Result631. The result is handed to the CinemaManager singleton both as
 * JSON text and as the parsed object.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.content.Context;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;

public class Box11631Protocol extends BoxProtocolBase {
	
	public Box11631Protocol(Context context) {
		super(context);

	}

	@Override
	public int getType() {
		return 11631;
	}

	@Override
	public String getRequestInfo() {
		return null;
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
						.getJSONObject("content").getJSONObject("631");
				Result631 rst = new Result631();
				// success is set before parsing; if onParse throws, the result is dropped and
				// CinemaManager keeps its previous data.
				rst.success = true;
				rst.onParse(json);
				// The 631 object is stored first, in the form Parse631json reads at the next start,
				// then the parsed result.
				CinemaManager.getInstance().update631Json(json.toString());
				CinemaManager.getInstance().setResult631(rst);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static interface Box631Listener{
		public void box631Listener();
	}

	@Override
	public void clearData() {
	}

}

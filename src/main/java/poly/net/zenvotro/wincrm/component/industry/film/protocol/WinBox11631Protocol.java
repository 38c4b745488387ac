/*
 * Parses a box reply listing the cinemas for a film into a FilmCinemasResult, which callers fetch
 * with getResult after onResult. The outgoing side is empty: null request info, null file and
 * request type 0.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.FilmCinemasResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinBox11631Protocol extends BoxProtocolBase {
	private FilmCinemasResult cinemasResult;

	public WinBox11631Protocol(Context context) {
		super(context);
	}

	public FilmCinemasResult getResult() {
		return cinemasResult;
	}
	
	@Override
	public int getType() {
		return FilmProtocolConstants.GET_BOX_11631_OBTAIN_FILE_CINEMAS;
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
	public void onResult(int mId, int reason, String message) {
		// Parsing happens only when the message is non-null and reason is 0. Otherwise, and after
		// clearData, cinemasResult holds whatever it had before.
		if (message != null) {
			try {
				if (reason == 0) {
					JSONObject content = new JSONObject(message);
					JSONObject obj = content.getJSONObject("content");
					// The nesting is content, then the 6xx key "631", for example
					// {"content":{"631":{...}}}, even though getType reports 11631.
					obj = obj.getJSONObject(String.valueOf(FilmProtocolConstants.GET_631_OBTAIN_FILM_CINEMAS));
					try {
						cinemasResult = (FilmCinemasResult) JsonToObjectUtils
								.getSimpleObject(obj,
										FilmCinemasResult.class);
					} catch (Exception e) {
						// A mapping failure is printed only, and the field keeps its earlier
						// value, possibly null.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				Log.e("OnResult...", e.getMessage());
			}
		}
	}

	@Override
	public void clearData() {

	}

}

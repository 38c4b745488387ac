/*
 * Parses a box reply carrying film schedules into a FilmSchedulesResult, which callers read
 * through getResult once onResult has run. The request side is empty: no request info, no file,
 * and request type 0.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.schedule.FilmSchedulesResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinBox11601Protocol extends BoxProtocolBase {
	private FilmSchedulesResult schedulesResult;

	public WinBox11601Protocol(Context context) {
		super(context);
	}

	public FilmSchedulesResult getResult() {
		return schedulesResult;
	}

	@Override
	public int getType() {
		return FilmProtocolConstants.GET_BOX_11601_OBTAIN_FILE_SCHEDULE;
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
		// A null message or a non-zero reason skips parsing and leaves the earlier result in
		// place. clearData does not reset it either.
		if (message != null) {
			try {
				if (reason == 0) {
					JSONObject content = new JSONObject(message);
					JSONObject obj = content.getJSONObject("content");
					// The payload sits two levels down, for example {"content":{"601":{...}}}. The
					// type reported is 11601, but the inner key is the 6xx id "601".
					obj = obj.getJSONObject(String.valueOf(FilmProtocolConstants.GET_601_OBTAIN_FILM_SCHEDULE));
					try {
						schedulesResult = (FilmSchedulesResult) JsonToObjectUtils
								.getSimpleObject(obj,
										FilmSchedulesResult.class);
					} catch (Exception e) {
						// A mapping failure is only printed, so schedulesResult keeps its previous
						// value, which may be null.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Reached when the message is not JSON or lacks the content object or the "601"
				// object.
				Log.e("OnResult...", e.getMessage());
			}
		}
	}

	@Override
	public void clearData() {
	}

}

/*
 * Parses a box reply carrying a seat map into a CinemaSeatsResult, which is exposed through
 * getResult after onResult. It sends nothing of its own: request info and file are null and the
 * request type is 0.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.CinemaSeatsResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinBox11630Protocol extends BoxProtocolBase {
	private CinemaSeatsResult seatsResult;

	public WinBox11630Protocol(Context context) {
		super(context);
	}

	public CinemaSeatsResult getResult() {
		return seatsResult;
	}
	
	@Override
	public int getType() {
		return FilmProtocolConstants.GET_BOX_11630_OBTAIN_CINEMA_SEATS;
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
		// Only a non-null message with reason 0 is parsed. Any other call keeps the previous
		// seatsResult, because clearData leaves it alone.
		if (message != null) {
			try {
				if (reason == 0) {
					JSONObject content = new JSONObject(message);
					JSONObject obj = content.getJSONObject("content");
					// The box reports type 11630 but wraps the data under the 6xx key, as in
					// {"content":{"630":{...}}}.
					obj = obj.getJSONObject(String.valueOf(FilmProtocolConstants.GET_630_OBTAIN_CINEMA_SEATS));
					try {
						seatsResult = (CinemaSeatsResult) JsonToObjectUtils
								.getSimpleObject(obj,
										CinemaSeatsResult.class);
					} catch (Exception e) {
						// If the mapping throws, the error is printed and seatsResult stays as it
						// was.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Catches a message that is not JSON or has no content object or no "630" object.
				Log.e("OnResult...", e.getMessage());
			}
		}
	}

	@Override
	public void clearData() {

	}

}

/*
 * Maps a 630 seat-map reply into a CinemaSeatsResult. The constructor sets PROTOCOL_ID to 630, and
 * WinProtocol6xxFilmBase handles the request itself.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.CinemaSeatsResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol630CinemaSeats extends WinProtocol6xxFilmBase {
	
	private CinemaSeatsResult result;	
	
	public WinProtocol630CinemaSeats(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_630_OBTAIN_CINEMA_SEATS;
	}

	public CinemaSeatsResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// A non-null message or a non-zero mError skips parsing. mContent is read as the result
		// object without a wrapper, and errors keep the old result.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (CinemaSeatsResult) JsonToObjectUtils.getSimpleObject(obj, CinemaSeatsResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Sends a 633 request built from a CinemaSeatsRealStatusRequestInfo and parses the reply into a
 * CinemaSeatsRealStatusResult. The caller sets the request info, WinProtocol6xxFilmBase then reads
 * it through getRequestInfo, and onResult stores the parsed reply for getResult.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.CinemaSeatsRealStatusRequestInfo;
import poly.net.zenvotro.wincrm.component.industry.film.cinema.CinemaSeatsRealStatusResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol633CinemaSeatsRealStatus extends WinProtocol6xxFilmBase {
	
	private CinemaSeatsRealStatusRequestInfo seatRealStatusRequestInfo;
	private CinemaSeatsRealStatusResult result;	
	
	public WinProtocol633CinemaSeatsRealStatus(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_633_OBTAIN_CINEMA_SEATS_REAL_STATUS;
	}
	
	@Override
	public String getRequestInfo() {
		// setSeatRealStatusRequestInfo must be called before the request is built. The field is
		// serialized here, at call time.
		return JsonToObjectUtils.getSimpleJSONObject(seatRealStatusRequestInfo).toString();
	}

	public void setSeatRealStatusRequestInfo(CinemaSeatsRealStatusRequestInfo seatRealStatusRequestInfo) {
		this.seatRealStatusRequestInfo = seatRealStatusRequestInfo;
	}

	public CinemaSeatsRealStatusResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// A result is stored only for a null message and mError 0. mContent maps straight onto the
		// result class, and a failure leaves the previous value, which may be null.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (CinemaSeatsRealStatusResult) JsonToObjectUtils.getSimpleObject(obj, CinemaSeatsRealStatusResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

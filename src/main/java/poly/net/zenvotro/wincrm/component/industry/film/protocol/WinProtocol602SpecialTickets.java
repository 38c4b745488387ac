/*
 * Maps a 602 reply with special-ticket prices into a SpecialTicketsResult. The constructor sets
 * PROTOCOL_ID to 602, and WinProtocol6xxFilmBase supplies the rest.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.ticket.SpecialTicketsResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol602SpecialTickets extends WinProtocol6xxFilmBase {

	private SpecialTicketsResult result;
	
	public WinProtocol602SpecialTickets(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_602_OBTAIN_SPECIAL_TICKETS;
	}
	
	public SpecialTicketsResult getResult() {
		return result;
	}

	@Override
	public void onResult(int mId, Response response, String message) {
		// A result is stored only when message is null and mError is 0. mContent is parsed
		// directly as the result object, and a failure leaves the previous result untouched.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (SpecialTicketsResult) JsonToObjectUtils.getSimpleObject(obj, SpecialTicketsResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Maps a 632 normal-ticket price reply into a NormalTicketResult. The class is marked deprecated,
 * and the constructor sets PROTOCOL_ID to 632 for WinProtocol6xxFilmBase.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.ticket.NormalTicketResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

@Deprecated
public class WinProtocol632NormalTickets extends WinProtocol6xxFilmBase {

	private NormalTicketResult result;
	
	public WinProtocol632NormalTickets(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_632_OBTAIN_NORMAL_TICKETS;
	}
	
	public NormalTicketResult getResult() {
		return result;
	}

	@Override
	public void onResult(int mId, Response response, String message) {
		// Parsing needs a null message and mError 0. mContent becomes the result directly, and a
		// failure only prints the exception, keeping the earlier result.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (NormalTicketResult) JsonToObjectUtils.getSimpleObject(obj, NormalTicketResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

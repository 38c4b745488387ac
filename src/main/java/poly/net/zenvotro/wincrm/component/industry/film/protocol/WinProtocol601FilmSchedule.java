/*
 * Maps a 601 schedule reply into a FilmSchedulesResult. The constructor sets PROTOCOL_ID to 601,
 * and the rest of the request handling comes from WinProtocol6xxFilmBase.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.schedule.FilmSchedulesResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol601FilmSchedule extends WinProtocol6xxFilmBase {
	
	private FilmSchedulesResult result;	
	
	public WinProtocol601FilmSchedule(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_601_OBTAIN_FILM_SCHEDULE;
	}

	public FilmSchedulesResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// Unlike the box variant, success here means a null message and mError 0. mContent is the
		// payload itself, with no content wrapper. Any other case, or a parse error, keeps the
		// earlier result.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (FilmSchedulesResult) JsonToObjectUtils.getSimpleObject(obj, FilmSchedulesResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

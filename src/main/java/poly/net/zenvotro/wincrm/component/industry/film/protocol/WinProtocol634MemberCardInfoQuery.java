/*
 * Sends a 634 request built from a MemberCardInfoQueryReqeustInfo and parses the reply into a
 * MemberCardInfoQueryResult. The request info is set first, WinProtocol6xxFilmBase reads it
 * through getRequestInfo, and onResult then fills the result returned by getResult.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardInfoQueryReqeustInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardInfoQueryResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol634MemberCardInfoQuery extends WinProtocol6xxFilmBase {

	private MemberCardInfoQueryReqeustInfo memberCardInfoQueryRequestInfo;
	
	private MemberCardInfoQueryResult result;	
	
	public WinProtocol634MemberCardInfoQuery(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_634_MEMBER_CARD_INFO_QUERY;
	}
	
	@Override
	public String getRequestInfo() {
		// The request info is converted to JSON each time this runs, so
		// setMemberCardInfoQueryRequestInfo must be called beforehand.
		return JsonToObjectUtils.getSimpleJSONObject(memberCardInfoQueryRequestInfo).toString();
	}

	public void setMemberCardInfoQueryRequestInfo(MemberCardInfoQueryReqeustInfo memberCardInfoQueryRequestInfo) {
		this.memberCardInfoQueryRequestInfo = memberCardInfoQueryRequestInfo;
	}

	public MemberCardInfoQueryResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// Parsing runs only when message is null and mError is 0. mContent is the result object
		// itself, and any exception is printed while the old result stays.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (MemberCardInfoQueryResult) JsonToObjectUtils.getSimpleObject(obj, MemberCardInfoQueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

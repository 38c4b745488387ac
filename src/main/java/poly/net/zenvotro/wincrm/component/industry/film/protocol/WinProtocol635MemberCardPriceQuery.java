/*
 * Sends a 635 request built from a MemberCardPriceQueryReqeustInfo and parses the reply into a
 * MemberCardPriceQueryResult. The caller sets the request info, WinProtocol6xxFilmBase serializes
 * it through getRequestInfo, and onResult stores the parsed price result for getResult.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPriceQueryReqeustInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPriceQueryResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol635MemberCardPriceQuery extends WinProtocol6xxFilmBase {

	private MemberCardPriceQueryReqeustInfo memberCardPriceQueryRequestInfo;
	
	private MemberCardPriceQueryResult result;	
	
	public WinProtocol635MemberCardPriceQuery(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_635_MEMBER_CARD_PRICE_QUERY;
	}
	
	@Override
	public String getRequestInfo() {
		// Depends on setMemberCardPriceQueryRequestInfo having run first. The field is serialized
		// here, when the request is built.
		return JsonToObjectUtils.getSimpleJSONObject(memberCardPriceQueryRequestInfo).toString();
	}

	public void setMemberCardPriceQueryRequestInfo(MemberCardPriceQueryReqeustInfo memberCardPriceQueryRequestInfo) {
		this.memberCardPriceQueryRequestInfo = memberCardPriceQueryRequestInfo;
	}

	public MemberCardPriceQueryResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// Only a null message with mError 0 updates the result. mContent is mapped directly onto
		// MemberCardPriceQueryResult, and a failed mapping keeps the previous value.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (MemberCardPriceQueryResult) JsonToObjectUtils.getSimpleObject(obj, MemberCardPriceQueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

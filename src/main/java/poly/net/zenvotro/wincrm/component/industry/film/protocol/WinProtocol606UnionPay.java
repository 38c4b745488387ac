/*
 * Sends a 606 request built from a UnionPayReqeustInfo and parses the reply into a UnionPayResult.
 * The caller sets the request info first, then the WinProtocol6xxFilmBase machinery calls
 * getRequestInfo and later onResult.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.UnionPayReqeustInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.UnionPayResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol606UnionPay extends WinProtocol6xxFilmBase {

	private UnionPayReqeustInfo unionPayRequestInfo;
	
	private UnionPayResult result;	
	
	public WinProtocol606UnionPay(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_606_UNIONPAY_TICKETS;
	}
	
	@Override
	public String getRequestInfo() {
		// Serializes whatever unionPayRequestInfo holds at the moment of the call, so
		// setUnionPayRequestInfo must come first.
		return JsonToObjectUtils.getSimpleJSONObject(unionPayRequestInfo).toString();
	}

	public void setUnionPayRequestInfo(UnionPayReqeustInfo unionPayRequestInfo) {
		this.unionPayRequestInfo = unionPayRequestInfo;
	}

	public UnionPayResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// Only a null message with mError 0 is parsed. mContent maps straight to UnionPayResult,
		// and on any failure the earlier result remains.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (UnionPayResult) JsonToObjectUtils.getSimpleObject(obj, UnionPayResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Sends a 607 query built from a UnionPayQueryReqeustInfo and parses the reply into a
 * UnionPayQeuryResult. The request info is set first, then serialized by getRequestInfo. The
 * parsed result is available through getResult after onResult has run on WinProtocol6xxFilmBase's
 * path.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.UnionPayQeuryResult;
import poly.net.zenvotro.wincrm.component.industry.film.pay.UnionPayQueryReqeustInfo;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol607UnionPayQuery extends WinProtocol6xxFilmBase {

	private UnionPayQueryReqeustInfo unionPayQueryRequestInfo;
	
	private UnionPayQeuryResult result;	
	
	public WinProtocol607UnionPayQuery(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_607_UNIONPAY_TICKETS;
	}
	
	@Override
	public String getRequestInfo() {
		// Relies on setUnionPayQueryRequestInfo having been called. The field is converted to JSON
		// only here.
		return JsonToObjectUtils.getSimpleJSONObject(unionPayQueryRequestInfo).toString();
	}

	public void setUnionPayQueryRequestInfo(UnionPayQueryReqeustInfo unionPayQueryRequestInfo) {
		this.unionPayQueryRequestInfo = unionPayQueryRequestInfo;
	}

	public UnionPayQeuryResult getResult() {
		return result;
	}
	
	@Override
	public void onResult(int mId, Response response, String message) {
		// The result is replaced only for a null message and mError 0. A parse exception is
		// printed and the previous result stays.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (UnionPayQeuryResult) JsonToObjectUtils.getSimpleObject(obj, UnionPayQeuryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Sends a 603 ticket order built from an OrderTicketReqeustInfo and parses the reply into an
 * OrderTicketResult. It extends WinProtocolBase directly instead of the 6xx film base and reports
 * itself as a GET protocol. setOrderRequestInfo has to be called before the request is built,
 * because getRequestInfo serializes that field into JSON.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.OrderTicketReqeustInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.OrderTicketResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol603OrderTicket extends WinProtocolBase {
	
	private OrderTicketReqeustInfo orderRequestInfo;
	private OrderTicketResult result;	
	
	public WinProtocol603OrderTicket(Context context) {
		super(context);
		PROTOCOL_ID = FilmProtocolConstants.GET_603_ORDER_TICKETS;
	}
	
	public OrderTicketReqeustInfo getOrderRequestInfo() {
		return orderRequestInfo;
	}

	public void setOrderRequestInfo(OrderTicketReqeustInfo orderRequestInfo) {
		this.orderRequestInfo = orderRequestInfo;
	}
	
	@Override
	public String getRequestInfo() {
		// The stored info object is converted on each call, so it reflects the object's state at
		// request time, not at set time.
		return JsonToObjectUtils.getSimpleJSONObject(orderRequestInfo).toString();
	}

	public OrderTicketResult getResult() {
		return result;
	}

	@Override
	public void onResult(int mId, Response response, String message) {
		// Success requires a null message and mError 0. mContent is the whole result object, and a
		// failed parse only prints the error.
		if (message == null && response != null && response.mError == 0) {
			try {
				JSONObject obj = new JSONObject(response.mContent);
				result = (OrderTicketResult) JsonToObjectUtils.getSimpleObject(obj, OrderTicketResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}

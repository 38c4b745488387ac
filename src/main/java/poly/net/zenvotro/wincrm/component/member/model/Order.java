/*
 * Parses one order from a JSON object string into six string fields, copying each key only when it
 * is present, so absent keys stay null. The JSON key orderId fills id and the key date fills
 * dateTime; the other keys match their field names. Text that is not a JSON object throws
 * JSONException in the constructor, which prints it and leaves all fields null.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {

	private String customerId;
	private String id;
	private String orderNo;
	private String payType;
	private String dateTime;
	private String purchaseType;
	
	
	public static Order getInstance(Context context, String str) {

		return new Order(context, str);
	}
	
	private Order(Context context, String str) {

		try {

			JSONObject object = new JSONObject(str);

			if (object.has("customerId")) {

				// getString returns non-string values as text, so a numeric customerId of 42
				// becomes "42".
				this.customerId = object.getString("customerId");
			}
			
			if (object.has("orderId")) {

				this.id = object.getString("orderId");
			}
			
			if (object.has("orderNo")) {

				this.orderNo = object.getString("orderNo");
			}
			
			if (object.has("payType")) {

				this.payType = object.getString("payType");
			}
			
			if (object.has("date")) {

				// The date is kept as raw text; no parsing or format check happens here.
				this.dateTime = object.getString("date");
			}
			
			if (object.has("purchaseType")) {

				this.purchaseType = object.getString("purchaseType");
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

	
	
}

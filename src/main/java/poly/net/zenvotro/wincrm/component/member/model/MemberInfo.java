/*
 * Builds a member record from a JSON object string: memberNo, status, validPoints and isValid are
 * read directly, each element of orders becomes an Order, and the customer array goes to
 * UserInfo.getInstance. Parsing happens once, in the private constructor reached through
 * getInstance. A JSONException stops parsing and keeps whatever fields were read so far, with
 * orders left empty or partly filled.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo {

	private String memberNo;
	private int status;
	private double validPoints;
	private boolean isValid;
	
	private List<Order> orders = new ArrayList<Order>();
	private UserInfo userInfo;
	
	
	public static MemberInfo getInstance(Context context, String str) {

		return new MemberInfo(context, str);
	}
	
	private MemberInfo(Context context, String str) {
		try {
			JSONObject object = new JSONObject(str);
			
			if (object.has("memberNo")) {

				this.memberNo = object.getString("memberNo");
			}
			
			if (object.has("status")) {

				// getString also returns numbers as text, so 3 and "3" both give status 3; an
				// empty string gives 0, and "1.5" throws NumberFormatException, which the catch
				// below does not handle.
				String value = object.getString("status");
				if (!value.equals("")) {
					this.status = Integer.valueOf(value);
				} else {
					this.status = 0;
				}
			}
			
			if (object.has("validPoints")) {

				String value = object.getString("validPoints");
				if (!value.equals("")) {
					this.validPoints = Double.valueOf(value);
				} else {
					this.validPoints = 0D;
				}
			}
			
			if (object.has("isValid")) {

				// Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" give
				// false.
				String value = object.getString("isValid");
				if (!value.equals("")) {
					this.isValid = Boolean.valueOf(value);
				} else {
					this.isValid = false;
				}
			}
			
			
			if (object.has("orders")) {

				JSONArray array = object.getJSONArray("orders");
				for (int i=0; i < array.length(); i++) {
					// Each element is written back to JSON text and parsed again by Order.
					this.orders.add(Order.getInstance(context, array.get(i).toString()));
				}
			}
			
			if (object.has("customer")) {

				// customer must be a JSON array; an object or a string here throws JSONException
				// and userInfo stays null.
				this.userInfo = UserInfo.getInstance(context, object.getJSONArray("customer").toString());
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getValidPoints() {
		return validPoints;
	}

	public void setValidPoints(double validPoints) {
		this.validPoints = validPoints;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	
}

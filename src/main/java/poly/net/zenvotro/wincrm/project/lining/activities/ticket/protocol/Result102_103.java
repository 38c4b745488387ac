/*
 * Parses a reply with type, token, timestamp, timeout and customer, and every key is required.
 * customer is read with getString, so a nested object reaches UserInfo.getInstance as its JSON
 * text.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;

public class Result102_103 extends ResultBase {
	public String type;
	public String token;
	public String timestamp;
	public String timeout;
	
	public UserInfo customer;

	@Override
	protected void onParse(JSONObject json) throws Exception {
		this.type = json.getString("type");
		this.token = json.getString("token");
		this.timestamp = json.getString("timestamp");
		this.timeout = json.getString("timeout");
		this.customer = UserInfo.getInstance(json.getString("customer"));
	}
}

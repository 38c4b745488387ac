/*
 * Parses a reply's type and customer, both required; as in Result102_103, customer is passed as
 * text to UserInfo.getInstance.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;

public class Result412 extends ResultBase {

	public String type;

	public UserInfo customer;

	@Override
	protected void onParse(JSONObject json) throws Exception{
		this.type = json.getString("type");
		this.customer = UserInfo.getInstance(json.getString("customer"));
	}
}

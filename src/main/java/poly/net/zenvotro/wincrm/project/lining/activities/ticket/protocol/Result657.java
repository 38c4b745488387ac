/*
 * Reads an order number and order code from a parsed JSON response through the onParse hook; dump
 * adds the order number to the base log.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result657 extends ResultBase
{
    public String orderno;
    public String orderCode;

    @Override
    protected void onParse(JSONObject json) throws Exception {
        orderno = json.optString("orderno");
        orderCode = json.optString("ordercode");
    }

	@Override
	public void dump()
	{
	    super.dump();
		XLog.d("orderno:", orderno);
	}
}

/*
 * Parses an order-cancel response into the raw status string; the two constants hold "1" and "0"
 * for the values it can be checked against.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * 影票订单取消请求结果
 * 
 */
public class Result637 extends ResultBase
{
    
    public static final String ORDER_CANCEL_SUCCESS = "1";
    public static final String ORDER_CANCEL_FAIL = "0";
    
	public String orderStatus;
	
    /**
     * Constructor
     */
    public Result637()
    {
    }

    @Override
    /**
     * （影票）取消请求业务凭证 回调解析
     */
    protected void onParse(JSONObject json) throws Exception
    {
    	
    	// Required key; a missing status throws and fails the parse.
    	this.orderStatus = json.getString("status");
    	
    }
    
    @Override
    public void dump()
    {
        super.dump();
        XLog.d("orderStatus:", orderStatus);
    }

}

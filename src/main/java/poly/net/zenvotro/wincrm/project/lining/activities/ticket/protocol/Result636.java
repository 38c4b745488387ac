/*
 * Parses a ticket-payment response into three required strings: the order number, order code and
 * goods code. getString throws when any of them is missing, and dump() logs only the order number.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * 电影票支付请求结果
 * 
 */
public class Result636 extends ResultBase {
	
	public String orderno;
	public String orderCode;
	public String goodsCode;
    
    @Override

    /**
     * （电影票）支付效验结果 回调解析
     */
    protected void onParse(JSONObject json) throws Exception {
    	
    	orderno = json.getString("orderno");
    	orderCode = json.getString("ordercode");
    	goodsCode = json.getString("goodscode");
    	
    }
    
    @Override
    public void dump()
    {
        super.dump();
        XLog.d("orderno:", orderno);
    }

}

/*
 * Parses a ticket-order response: required order number and price fields, optional food fields and
 * access token, and an optional alipay block. Non-empty partner, seller and key values are copied
 * into fields and also written to LocalData under the same key names. The order info and signature
 * stay private and are exposed only joined together by getAlipayParams.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * 影票下单请求结果 
 * 
 */
public class Result635 extends ResultBase
{
	public String orderno;

	public String totalButie;
	public String totalServiceCharge;
	public String totalFee;
	public String totalPrice;
	public String ticketPrice;
	
	public String goodsPrice;
	public String bargainPrice;
	public String goodsDiscount;
	
	private String alipayOrderInfo;
	private String alipayOrderSignature;
	
    /**
     * 中奖号码
     */
    public String winningNum;
	
    public String alipayParter;
    public String alipaySeller;
    public String alipayPrivateKey;
    public String alipayPublicKey;
    
    public String accesstoken;
    
    /**
     * 电影id
     */
    public String filmid;
    public String showtimeid;
    
    /**
     * Constructor
     */
    public Result635(){
    	
    };
    
    
    /**
    *  影票下单请求结果  回调解析
    */
   @Override

   protected void onParse(JSONObject json) throws Exception {
   	
	   // These six keys are required; getString throws if any is missing, which aborts the parse.
	   orderno = json.getString("orderno");
	   
	   ticketPrice = json.getString("ticketprice");
	   
	   totalPrice = json.getString("totalprice");
	   
	   totalFee = json.getString("totalfee");
	   
	   totalServiceCharge = json.getString("totalservicecharge");
	   
	   totalButie = json.getString("totalbutie");
	   
	   //美食相关的可选字段
	   if (json.has("goodsdiscount")) {
		   goodsDiscount = json.getString("goodsdiscount");
	   }
	   
	   if (json.has("goodsprice")) {
		   goodsPrice = json.getString("goodsprice");
	   }
	   
	   // Checked with has() first, so the token stays null when the response omits it.
	   if (json.has("accesstoken")) {
		   this.accesstoken = json.getString("accesstoken");
	   }
	   
	   if (json.has("alipay")) {
		   JSONObject aObj = json.getJSONObject("alipay");
		     
			if (aObj.has("alipayparter")) {
				// An empty value is neither stored nor persisted, so a value saved in LocalData by
				// an earlier response survives.
				if(!TextUtils.isEmpty(aObj.getString("alipayparter"))){
				     this.alipayParter = aObj.getString("alipayparter");
				     Log.i("Result603", alipayParter);
				     LocalData.put("alipayparter", alipayParter);
				     
				}
		
			}
			
			if (aObj.has("alipayseller")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipayseller"))) {
				     this.alipaySeller = aObj.getString("alipayseller");
				     Log.i("Result603", alipaySeller);
				     LocalData.put("alipayseller", alipaySeller);
				}
				
			}
			
			if (aObj.has("alipayprivatekey")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipayprivatekey"))) {
					 this.alipayPrivateKey = aObj.getString("alipayprivatekey");
					 LocalData.put("alipayprivatekey", alipayPrivateKey);
				}
			}
			
			if (aObj.has("alipaypublickey")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipaypublickey"))) {
					
					this.alipayPublicKey = aObj.getString("alipaypublickey");
					LocalData.put("alipaypublickey", alipayPublicKey);
				}
			}
			
			 // Unlike the four values above, order info and signature are taken even when empty
			 // and are not persisted.
			 if (aObj.has("alipayorderinfo")) {
				 this.alipayOrderInfo = aObj.getString("alipayorderinfo");
			 }
			 
			 if (aObj.has("alipayordersignature")) {
				 this.alipayOrderSignature = aObj.getString("alipayordersignature");
			 }
			
	   }
	   
   }
    
    public String getAlipayParams()
    {
    	// Joins the two private values into one parameter string; e.g. info a=1 and signature xyz
    	// give a=1&sign="xyz"&sign_type="RSA". If either key was absent, the text null appears in
    	// its place.
    	return alipayOrderInfo + "&sign=\"" + alipayOrderSignature + "\"&sign_type=\"RSA\"";
    }

    @Override
    public void dump()
    {
        super.dump();
        XLog.d("orderno:", orderno);
    }
   
}

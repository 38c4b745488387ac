/*
 * Holds one member-card recharge order and fills it from server JSON. fromJSONObject copies only
 * the keys that are present into an object the caller supplies, so it can fill a new object or
 * merge into one that already holds values. The payment-method list is kept as JSON array text and
 * split by getArrayPayMethod. The nested Alipay fields are joined by getAlipayParams into a
 * request string. Equality and hash code depend on the order number alone, and the class is
 * Serializable so an instance can be written with Java serialization.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderInfo implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 4731723176085853519L;

	// Pay method
	public final static String PAYMENT_METHOD_UNIONPAY = "unionpay";
	
	public final static String PAYMENT_METHOD_ALIPAY = "alipay";
	
	// Order status
	
	// 已创建，未充值
	public final static String RECHAGE_ORDER_CREATED_UNCHARGED = "0";
	
	// 已创建，已充值
	public final static String RECHAGE_ORDER_CREATED_CHARGED = "1";

	// 已付款，未充值
	public final static String RECHAGE_ORDER_PAYED_UNCHARGED = "2";
	
	/**
	 * Constructor
	 */
	public RechargeOrderInfo(){}


	/**
	 * 获取订单编号
	 * @return
	 */
	public String getOrderno()
	{
		return orderno;
	}

	/**
	 * 设置订单编号
	 * @param value
	 */
	public void setOrderno(String value)
	{
		this.orderno = value;
	}

	/**
	 * 获取订单所属用户
	 * @return
	 */
	public String getUser() 
	{
		return user;
	}

	/**
	 * 设置订单所属用户
	 * @param user
	 */
	public void setUser(String user) 
	{
		this.user = user;
	}

	/**
	 * 获取会员卡号码
	 * @return
	 */
	public String getMemberCardNo()
	{
		return memberCardNo;
	}

	/**
	 * 设置会员卡号码
	 * @param memberCardNo
	 */
	public void setMemberCardNo(String memberCardNo)
	{
		this.memberCardNo = memberCardNo;
	}

	/**
	 * 获取影院代码
	 * @return
	 */
	public String getCinemaPOI()
	{
		return cinemaPOI;
	}


	/**
	 * 设置影院代码
	 * @param cinemaPOI
	 */
	public void setCinemaPOI(String cinemaPOI)
	{
		this.cinemaPOI = cinemaPOI;
	}

	/**
	 * 获取影院名称
	 * @return
	 */
	public String getCinemaName() 
	{
		return cinemaName;
	}

	/**
	 * 设置影院名称
	 * @param cinemaName
	 */
	public void setCinemaName(String cinemaName)
	{
		this.cinemaName = cinemaName;
	}

	/**
	 * 返回充值套餐代码
	 * @return
	 */
	public String getRechargeSuiteId() 
	{
		return rechargeSuiteId;
	}

	/**
	 * 设置充值套餐代码
	 * @param rechargeSuiteId
	 */
	public void setRechargeSuiteId(String rechargeSuiteId) 
	{
		this.rechargeSuiteId = rechargeSuiteId;
	}

	
	/**
	 * 返回充值套餐名称
	 * @return
	 */
	public String getRechargeSuiteName() 
	{
		return rechargeSuiteName;
	}

	/**
	 * 设置充值套餐名称
	 * @param rechargeSuiteName
	 */
	public void setRechargeSuiteName(String rechargeSuiteName) 
	{
		this.rechargeSuiteName = rechargeSuiteName;
	}

	/**
	 * 返回充值套餐描述
	 * @return
	 */
	public String getRechargeSuiteDesc() 
	{
		return rechargeSuiteDesc;
	}

	/**
	 * 设置充值套餐描述
	 * @param rechargeSuiteDesc
	 */
	public void setRechargeSuiteDesc(String rechargeSuiteDesc) 
	{
		this.rechargeSuiteDesc = rechargeSuiteDesc;
	}
	
	
	/**
	 * 返回支付金额
	 * @return
	 */
	public float getPayMoney() 
	{
		return payMoney;
	}

	
	/**
	 * 返回充值套餐过期时间
	 * @return
	 */
	public String getRechargeSuiteExpired() 
	{
		return rechargeSuiteExpired;
	}

	/**
	 * 设置充值套餐过期时间
	 * @param rechargeSuiteExpired
	 */
	public void setRechargeSuiteExpired(String rechargeSuiteExpired) 
	{
		this.rechargeSuiteExpired = rechargeSuiteExpired;
	}

	/**
	 * 设置支付金额
	 * @param payMoney
	 */
	public void setPayMoney(float payMoney) 
	{
		this.payMoney = payMoney;
	}

	/**
	 * 获取充值金额
	 * @return
	 */
	public float getRechargeMoney() 
	{
		return rechargeMoney;
	}

	/**
	 * 设置充值金额
	 * @param rechargeMoney
	 */
	public void setRechargeMoney(float rechargeMoney) 
	{
		this.rechargeMoney = rechargeMoney;
	}

	/**
	 * 获取创建时间
	 * @return
	 */
	public String getCreatedTime() 
	{
		return createdTime;
	}

	/**
	 * 设置创建时间
	 * @param createdTime
	 */
	public void setCreatedTime(String createdTime) 
	{
		this.createdTime = createdTime;
	}
	
	/**
	 * 获取状态
	 * @return
	 */
	public String getStatus() 
	{
		return status;
	}


	/**
	 * 获取状态名称
	 * @return
	 */
	public String getStatusName()
	{
		// Only status "1" shows the recharge-succeeded label; "0", "2" and any other value show
		// the unpaid label.
		return status.equals("1") ? "充值成功" : "未付款";
	}
	
	/**
	 * 设置状态
	 * @param status
	 */
	public void setStatus(String status) 
	{
		this.status = status;
	}	
	
	
	/**
	 * 返回支付方法
	 * @return
	 */
	public String getPayMethod() 
	{
		return payMethod;
	}

	
	/**
	 * 设置支付方法
	 * @param payMethod
	 */
	public void setPayMethod(String payMethod) 
	{
		this.payMethod = payMethod;
	}

	/////////////////////////////////////////////////////////////////
	
	public String getAliPayPubkey() {
		return aliPayPubkey;
	}

	public void setAliPayPubkey(String mAliPayPubkey) {
		this.aliPayPubkey = mAliPayPubkey;
	}

	public String getAliPayOrderInfo() {
		return aliPayOrderInfo;
	}

	public void setAliPayOrderInfo(String mAliPayOrderInfo) {
		this.aliPayOrderInfo = mAliPayOrderInfo;
	}

	public String getAliPayOrderSignature() {
		return aliPayOrderSignature;
	}

	public void setAliPayOrderSignature(String mAliPayOrderSignature) {
		this.aliPayOrderSignature = mAliPayOrderSignature;
	}
	
	
	public String[] getArrayPayMethod(){
		String[] retval;
		
		try{
			// payMethod holds the JSON array text written by fromJSONObject; for example,
			// ["alipay","unionpay"] gives a two-element array in the same order.
			JSONArray array = new JSONArray(payMethod);
			
			retval = new String[array.length()];

			for (int i=0; i<array.length(); i++){
				retval[i] = array.getString(i);
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Text that is null or not a JSON array ends here with an empty array, never null.
			retval = new String[0];
		}
		
		return retval;
	}
	
	public String getAlipayParams()
	{
		// Appends the signature and a fixed RSA sign type to the order info, each quoted. For
		// order info a=1 and signature S, the result is a=1&sign="S"&sign_type="RSA".
		return aliPayOrderInfo + "&sign=" + "\"" + aliPayOrderSignature + "\"" + "&sign_type=" + "\"RSA\"";

	}
	
	/**
	 * 从JSON对象中构造对象
	 * @param szJson
	 * @param retval
	 * @throws JSONException
	 */
	static public void fromJSONObject(
					String szJson,
					final RechargeOrderInfo retval) throws JSONException
	{
		// Throws JSONException when szJson is not a JSON object; retval must be non-null and is
		// filled in place.
		JSONObject jo = new JSONObject(szJson);

		fromJSONObject(jo, retval);
		
		return;
	}
	
	
	static public void fromJSONObject(JSONObject jsonobject,
					final RechargeOrderInfo retval) throws JSONException
	{			
		// Each key is copied only if it is present, so a missing key leaves the object's earlier
		// value; cinemaName and user are never set here.
		if (jsonobject.has("poi"))
		{
			retval.setCinemaPOI(jsonobject.getString("poi"));
		}

		if (jsonobject.has("cardno"))
		{
			retval.setMemberCardNo(jsonobject.getString("cardno"));
		}

		if (jsonobject.has("money"))
		{
			// Amounts are read as double and narrowed to float, so very precise values can lose
			// digits.
			retval.setRechargeMoney((float)jsonobject.getDouble("money"));
		}

		if (jsonobject.has("paidmoney"))
		{
			retval.setPayMoney((float)jsonobject.getDouble("paidmoney"));
		}

		if (jsonobject.has("rechargesuiteid"))
		{
			retval.setRechargeSuiteId(jsonobject.getString("rechargesuiteid"));
		}

		if (jsonobject.has("rechargesuitename"))
		{
			retval.setRechargeSuiteName(jsonobject.getString("rechargesuitename"));
		}
		
		if (jsonobject.has("rechargesuitedesc"))
		{
			retval.setRechargeSuiteDesc(jsonobject.getString("rechargesuitedesc"));
		}

		if (jsonobject.has("rechargesuiteexpired"))
		{
			retval.setRechargeSuiteExpired(jsonobject.getString("rechargesuiteexpired"));
		}


		if (jsonobject.has("orderno"))
		{
			retval.setOrderno(jsonobject.getString("orderno"));
		}

		if (jsonobject.has("time"))
		{
			retval.setCreatedTime(jsonobject.getString("time"));
		}
		
		if (jsonobject.has("paymethod"))
		{
			// Stores the array's JSON text for getArrayPayMethod to parse; a paymethod value that
			// is not an array throws JSONException.
			retval.setPayMethod(jsonobject.getJSONArray("paymethod").toString());
		}

		if (jsonobject.has("status"))
		{
			retval.setStatus(jsonobject.getString("status"));
		}
	
		if (jsonobject.has("alipay"))
		{
			// The nested alipay object is read key by key in the same way; a value there that is
			// not an object throws JSONException.
			JSONObject joAlipay = jsonobject.getJSONObject("alipay");
			
			if (joAlipay.has("alipaypublickey"))
			{
				retval.setAliPayPubkey(joAlipay.getString("alipaypublickey"));
			}

			if (joAlipay.has("alipayorderinfo"))
			{
				retval.setAliPayOrderInfo(joAlipay.getString("alipayorderinfo"));
			}

			if (joAlipay.has("alipayordersignature"))
			{
				retval.setAliPayOrderSignature(joAlipay.getString("alipayordersignature"));
			}

		}
	}
	

	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;
		try
		{
			// A null argument or one of another type ends in the catch and yields false. Two
			// orders match when their order numbers agree, ignoring case; no other field is
			// compared.
			RechargeOrderInfo item = (RechargeOrderInfo)obj;
			
			if (orderno.equalsIgnoreCase(item.orderno))
			{
				retval = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retval;
	}
	
	
	@Override
	public int hashCode()
	{
		// Depends only on orderno, which must be set before an order is hashed, for example before
		// it goes into a HashSet.
		return orderno.hashCode();
	}


	// Properties
	private String orderno;
	
	private String cinemaPOI;
	
	private String cinemaName;
	
	private String memberCardNo;

	private String user;
	
	private String rechargeSuiteId;
	
	private String rechargeSuiteName;
	
	private String rechargeSuiteDesc;
	
	/**
	 * Amount actually paid, filled from "paidmoney"; rechargeMoney is filled from "money".
	 */
	private float payMoney;

	private String rechargeSuiteExpired;

	private float rechargeMoney;
	
	private String createdTime;
	
	/**
	 * Holds JSON array text, not a single method name.
	 */
	private String payMethod;
	
	/**
	 * Holds the order status as text, such as the "0", "1" and "2" constants above; getStatusName
	 * reads it.
	 */
	private String status;

	// Alipay
	
	private String aliPayPubkey; 
	
	/**
	 * getAlipayParams combines this with aliPayOrderSignature to build the payment request string.
	 */
	private String aliPayOrderInfo;

	private String aliPayOrderSignature;
	
}

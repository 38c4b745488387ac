package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result656 extends ResultBase {
	public String orderno;
	public String ticketPrice;
	public String totalPrice;
	public String totalFee;
	public String totalServiceCharge;
	public String totalButie;
	public String membercardNo;
	public String membercardPWD;
	public String alipayParter;
	public String alipaySeller;
	public String alipayPrivateKey;
	public String alipayPublicKey;
	public String bargainPrice;
	public String showtimeid;
	public String filmid;
	public String winningNum;
	private String alipayOrderInfo;
	private String alipayOrderSignature;

	@Override
	protected void onParse(JSONObject json) throws Exception {
		// getString throws on a missing key, so all eight of these fields are required; if one is
		// absent, the parse aborts before the alipay block.
		orderno = json.getString("orderno");
		ticketPrice = json.getString("ticketprice");
		totalPrice = json.getString("totalprice");
		totalFee = json.getString("totalfee");
		totalServiceCharge = json.getString("totalservicecharge");
		totalButie = json.getString("totalbutie");
		membercardNo = json.getString("membercardNo");
		membercardPWD = json.getString("membercardPWD");

		if (json.has("alipay")) {
			JSONObject jsonObject = json.getJSONObject("alipay");
			if (jsonObject.has("alipayparter")) {
				// An empty value is skipped, so both this field and the earlier LocalData entry
				// stay as they were.
				if (!TextUtils.isEmpty(jsonObject.getString("alipayparter"))) {
					alipayParter = jsonObject.getString("alipayparter");
					Log.i("Result603", alipayParter);
					LocalData.put("alipayparter", alipayParter);
				}
			}
			if (jsonObject.has("alipayseller")) {
				if (!TextUtils.isEmpty(jsonObject.getString("alipayseller"))) {
					alipaySeller = jsonObject.getString("alipayseller");
					Log.i("Result603", alipaySeller);
					LocalData.put("alipayseller", alipaySeller);
				}
			}

			if (jsonObject.has("alipayprivatekey")) {
				if (!TextUtils.isEmpty(jsonObject.getString("alipayprivatekey"))) {
					alipayPrivateKey = jsonObject.getString("alipayprivatekey");
					LocalData.put("alipayprivatekey", alipayPrivateKey);
				}
			}

			if (jsonObject.has("alipaypublickey")) {
				if (!TextUtils.isEmpty(jsonObject.getString("alipaypublickey"))) {
					alipayPublicKey = jsonObject.getString("alipaypublickey");
					LocalData.put("alipaypublickey", alipayPublicKey);
				}
			}

			// Unlike the keys above, these two are stored even when they are empty.
			if (jsonObject.has("alipayorderinfo")) {
				alipayOrderInfo = jsonObject.getString("alipayorderinfo");
			}

			if (jsonObject.has("alipayordersignature")) {
				alipayOrderSignature = jsonObject.getString("alipayordersignature");
			}
		}
	}

	/**
	 * Builds info&sign="signature"&sign_type="RSA". For example, info a=1 and signature xyz give
	 * a=1&sign="xyz"&sign_type="RSA". It is only meaningful after onParse has filled both parts.
	 */
	public String getAlipayParams() {
		return alipayOrderInfo + "&sign=\"" + alipayOrderSignature + "\"&sign_type=\"RSA\"";
	}

	@Override
	public void dump() {
		super.dump();
		XLog.d("orderno:", orderno);
	}
}

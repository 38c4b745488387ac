/*
 * Converts the customer record between its JSON array form and this bean. getInstance parses the
 * first object of the array, and toJSON builds a one-object array with the same keys, so each
 * reverses the other.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in customer, as the login (102/103) and profile (412) answers give it under
 * "customer": a JSON array holding one object. UserPersist stores toJSON(user) as text and reads
 * it back with getInstance. The password is kept as its MD5 hex (UserPersist.hashPwd).
 */
public class UserInfo {

	/**
	 * gender holds one of these codes as text.
	 */
	public static final String Gender_MR = "1";
	public static final String Gender_MRS = "2";

	/**
	 * id and mobileNum have no setters, so they keep the values parsed from the answer.
	 */
	private String id;
	private String mobileNum;
	private String nickName;
	private String gender;
	private String birthay;
	private String password;

	public static UserInfo getInstance(String str) {
		UserInfo user = new UserInfo(str);
		return user;
	}

	/**
	 * org.json leaves out a key whose value is null, and the parser reads a missing key as "". A
	 * null field therefore comes back as an empty string after a round trip.
	 */
	public static JSONArray toJSON(UserInfo user) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", user.id);
			jsonObj.put("mobile", user.mobileNum);
			jsonObj.put("nickname", user.nickName);
			jsonObj.put("gender", user.gender);
			jsonObj.put("birthday", user.birthay);
			jsonObj.put("pwd", user.password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray().put(jsonObj);
	}

	/**
	 * If the text is not an array, or its first element is not an object, the exception is printed
	 * and every field stays null. Keys missing from a well-formed object give "". The constructor
	 * is private, so getInstance is the only way to build one.
	 */
	private UserInfo(String str) {
		try {
			JSONObject jsonObj = new JSONArray(str).getJSONObject(0);
			id = jsonObj.optString("id");
			mobileNum = jsonObj.optString("mobile");
			nickName = jsonObj.optString("nickname");
			gender = jsonObj.optString("gender");
			birthay = jsonObj.optString("birthday");
			password = jsonObj.optString("pwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthay() {
		return birthay;
	}

	public void setBirthay(String birthay) {
		this.birthay = birthay;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

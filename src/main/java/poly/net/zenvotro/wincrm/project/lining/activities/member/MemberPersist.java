/*
 * Stores member data in a private shared-preferences file: access tokens per card with their save
 * time, passwords per card, and a JSON array of MemberInfo records per poi. The member records are
 * loaded once into the static members list. Every read and update goes through that list, and each
 * change writes the whole array back. The list is not keyed by poi, so after the first load, calls
 * with any poi reuse it until clear or deleteMemberArray sets it to null.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;

public class MemberPersist {

	private static final String TAG = MemberPersist.class.getSimpleName();

	/**
	 * Token lifetime in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	private static final long MEMBER_TOKEN_LIFETIME = 1000 * 60 * 30;      //半小时


	/**
	 * Null means not yet loaded. getMembers and saveMemberInfo load it on first use, and clear or
	 * deleteMemberArray reset it so the next access reads storage again.
	 */
	private static List<MemberInfo> members = null;

	private static SharedPreferences getSp() {
		return WinCRMApp.getApplication().getSharedPreferences("member", Context.MODE_PRIVATE);
	}

	private static String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	private static void putString(String key, String value) {
		getSp().edit().putString(key, value).commit();
	}

	/**
	 * The token and its save time go under separate keys that end with the card number.
	 * getAccessTokenByCardNO compares that time against MEMBER_TOKEN_LIFETIME.
	 */
	public static void saveAccessTokenWithCardNO(String token, String cardNO) {
		putString("member.token/" + cardNO, token);
		putString("member.lifetime_start/" + cardNO, String.valueOf(Calendar.getInstance().getTimeInMillis()));
	}

	public static void saveSfcMemPwd (String cardno, String password) {
		putString(cardno, password);
	}

	public static String getSfcMemPwd (String cardno) {
		return getString(cardno, "");
	}

	public static String getAccessTokenByCardNO(String cardNO) {
		return getAccessTokenByCardNO(cardNO, true);
	}

	/**
	 * 获取token
	 * @param cardNO
	 * @param valid 是否检测有效期
	 * @return
	 */
	public static String getAccessTokenByCardNO(String cardNO, boolean valid) {
		String ret = getString("member.token/" + cardNO, "");
		if (!TextUtils.isEmpty(ret)) {
			if (valid) {
                // When validity is checked, a token with no recorded save time is treated as
                // expired.
                String szTime = getString("member.lifetime_start/" + cardNO, "");
                if (TextUtils.isEmpty(szTime)) {
                    ret = "";
                } else {
                    // Expects the decimal millisecond count written by saveAccessTokenWithCardNO;
                    // any other text throws NumberFormatException here.
                    long lTime = Long.valueOf(szTime);
                    // Example: a token saved at 1,000,000 ms is returned until the clock passes
                    // 2,800,000 ms, after which the result is empty.
                    if (lTime + MEMBER_TOKEN_LIFETIME < Calendar.getInstance().getTimeInMillis()) {
                        ret = "";
                    }
                }
            }
		}
		return ret;
	}

	public static void saveAccessPwdByCardNO(String cardNO, String pwd) {
		putString("member.pwd/" + cardNO, pwd);
	}

	public static String getAccessPwdByCardNO(String cardNO) {
		return getString("member.pwd/" + cardNO, "");
	}

	public static void loadMembers(String poi) {
		// The cache is replaced before parsing, so after a JSON error it holds only the records
		// parsed before the failure.
		members = new ArrayList<MemberInfo>();
		JSONArray arr;
		try {
			String s = getString("member.info" + poi, "[]");
			arr = new JSONArray(s);
			Log.d(TAG, "load " + arr.length() + " members:" + s);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				MemberInfo info = new MemberInfo();
				info.fromJSONObject(obj);
				members.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void saveMemberInfo(String poi, MemberInfo memberInfo) {
		if (members == null) {
			loadMembers(poi);
		}
		boolean found = false;
		for (MemberInfo member : members) {
			// The same object is already cached, so the caller's changes are already in the list
			// and only the save below is needed.
			if (member == memberInfo) {
				Log.d(TAG, "Order is the same: " + member + " == " + memberInfo);
				found = true;
				break;
			}
			// A different object with the same card number gets the listed fields copied onto it.
			// The loop does not break, so every cached entry with that number is updated.
			if (member.cardno.equals(memberInfo.cardno)) {
				Log.d(TAG, "Order is equals: " + member + " == " + memberInfo);
				member.discount = memberInfo.discount;
				member.balance = memberInfo.balance;
				member.cardlevel = memberInfo.cardlevel;
				member.username = memberInfo.username;
				member.avaiablepoint = memberInfo.avaiablepoint;
				member.period = memberInfo.period;
				member.refreshTime = memberInfo.refreshTime;

				member.rechargesuites = memberInfo.rechargesuites;
				member.minaddmoney = memberInfo.minaddmoney;
				member.rechargeallowed = memberInfo.rechargeallowed;

				found = true;
			}
		}
		if (!found) {
			members.add(memberInfo);
		}
		saveMemberArray(poi);
	}

	/**
	 * Serialises every cached member and overwrites the stored array. A JSONException from any
	 * record skips the write and leaves the previous stored value.
	 */
	private static void saveMemberArray(String poi) {
		try {
			JSONArray arr = new JSONArray();
			for (MemberInfo info : members) {
				arr.put(info.toJSONObject());
			}
			String s = arr.toString();
			putString("member.info" + poi, arr.toString());
			Log.d(TAG, "save " + members.size() + " members: " + s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public static void deleteMemberArray(String poi) {
        putString("member.info" + poi,"");
        members = null;
    }

	/**
	 * Returns the live cached list, so a caller that changes it changes the cache without saving.
	 */
	public static List<MemberInfo> getMembers(String poi) {
		if (members == null) {
			loadMembers(poi);
		}
		Log.d(TAG, "get " + members.size() + " members");
		return members;
	}

	public static void deleteMemberInfo(String cardno, String poi) {
		if (getMembers(poi) != null) {
			Log.d(TAG, "delete order: " + cardno);
			// Removes only the first entry with that card number and returns at once, so the loop
			// never continues over the modified list.
			for (MemberInfo member : members) {
				if (member.cardno.equals(cardno)) {
					members.remove(member);
					saveMemberArray(poi);
					return;
				}
			}
		}
	}

	public static MemberInfo getMemberInfo(String poi, String cardno) {
		List<MemberInfo> members = getMembers(poi);
		for (MemberInfo member : members) {
			if (member.cardno.equals(cardno)) {
				return member;
			}
		}
		return null;
	}

	/**
	 * 获取会员相应套餐数据
	 * @param poi
	 * @param memberNum
	 * @param suiteid
	 * @return
	 */
	public static MemberInfo.Rechargesuite getMemberRechargesuite(String poi, String memberNum, String suiteid) {
		MemberInfo member = getMemberInfo(poi, memberNum);
		if ((null != member) && (null != member.rechargesuites)) {
			for (MemberInfo.Rechargesuite rechargesuite : member.rechargesuites) {
				if ((rechargesuite.id != null) && (rechargesuite.id.equals(suiteid))) {
					return rechargesuite;
				}
			}
		}
		return null;
	}

	public static MemberInfo.Rechargesuite getMemberRechargesuite(MemberInfo member, String suiteid) {
		if ((null != member) && (null != member.rechargesuites)) {
			for (MemberInfo.Rechargesuite rechargesuite : member.rechargesuites) {
				if ((rechargesuite.id != null) && (rechargesuite.id.equals(suiteid))) {
					return rechargesuite;
				}
			}
		}
		return null;
	}

	/**
	 * Empties and drops the cache without touching storage, so the next read reloads the saved
	 * array.
	 */
	public static void clear() {
		if (members != null) {
			members.clear();
			members = null;
		}
	}
}

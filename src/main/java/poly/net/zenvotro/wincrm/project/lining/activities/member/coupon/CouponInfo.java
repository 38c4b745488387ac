/*
 * Parses the coupon array into beans and carries them between the coupon DB, the list and the
 * detail screen. The bean implements Serializable so it can travel whole as an intent extra, and
 * every field is plain text with a getter and setter.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One coupon of an order, from the "promoteinfos" array of the 604/608 answers, kept per user in
 * the coupon DB and handed to CouponDetailActivity as an intent extra.
 */
public class CouponInfo implements Serializable {

	/**
	 * Kept fixed at 1, so older serialized forms still read as this class while their fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	/**
	 * user and createdTime do not come from the coupon item. fromJSON stamps them from its
	 * arguments.
	 */
	private String user;
	private String partnerName;
	private String partnerIconUrl;
	private String title;
	private String briefTitle;
	private String desc;
	private String condition;
	private String exCode;
	private String partnerWebUrl;
	private String validStartDate;
	private String validEndDate;
	private String createdTime;
	/**
	 * status is kept as the text the server sends and is not interpreted here.
	 */
	private String status;

	/**
	 * Each item keys: uuid, partnername, partnericonurl, title, brieftitle, desc, condition,
	 * excode, partnerweburl, validstartdate, validenddate, status.
	 */
	public static List<CouponInfo> fromJSON(String user, String createTime, JSONArray array) throws JSONException {
		// An empty array gives an empty list. If any element is not an object, getJSONObject
		// throws and the whole call fails, so no partial list is returned.
		List<CouponInfo> list = new ArrayList<CouponInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CouponInfo info = new CouponInfo();
			// The same user and createTime go on every coupon. Three items give three beans that
			// share both values.
			info.user = user;
			info.createdTime = createTime;
			// optString turns a missing key into "", never null, so every parsed field is
			// non-null.
			info.uuid = json.optString("uuid");
			info.partnerName = json.optString("partnername");
			info.partnerIconUrl = json.optString("partnericonurl");
			info.title = json.optString("title");
			info.briefTitle = json.optString("brieftitle");
			info.desc = json.optString("desc");
			info.condition = json.optString("condition");
			info.exCode = json.optString("excode");
			info.partnerWebUrl = json.optString("partnerweburl");
			info.validStartDate = json.optString("validstartdate");
			info.validEndDate = json.optString("validenddate");
			info.status = json.optString("status");
			list.add(info);
		}
		return list;
	}

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPartnerName() { return partnerName; }
	public void setPartnerName(String partnerName) { this.partnerName = partnerName; }
	public String getPartnerIconUrl() { return partnerIconUrl; }
	public void setPartnerIconUrl(String partnerIconUrl) { this.partnerIconUrl = partnerIconUrl; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBriefTitle() { return briefTitle; }
	public void setBriefTitle(String briefTitle) { this.briefTitle = briefTitle; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }
	public String getExCode() { return exCode; }
	public void setExCode(String exCode) { this.exCode = exCode; }
	public String getPartnerWebUrl() { return partnerWebUrl; }
	public void setPartnerWebUrl(String partnerWebUrl) { this.partnerWebUrl = partnerWebUrl; }
	public String getValidStartDate() { return validStartDate; }
	public void setValidStartDate(String validStartDate) { this.validStartDate = validStartDate; }
	public String getValidEndDate() { return validEndDate; }
	public void setValidEndDate(String validEndDate) { this.validEndDate = validEndDate; }
	public String getCreatedTime() { return createdTime; }
	public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}

/*
 * Names the coupon table and its columns for the local SQLite store. The open helper builds the
 * table from these names, and the operator uses them for every insert, query, update and delete.
 * An installed database keeps its old column names until the helper's version changes.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db;

import android.provider.BaseColumns;

public interface CouponDBColumns extends BaseColumns
{
	String COUPON_TABLE_NAME = "ccoupons";

	String COUPON_UUID = "cuuid"; // 优惠订单编号

	String COUPON_USER  = "user"; // 用户id

	String COUPON_PARTNER_NAME = "partner_name"; // 合作方名称

	String COUPON_PARTNER_ICON_URL = "partner_icon_url"; // 合作方图标

	String COUPON_TITLE = "title"; // 优惠券title

	String COUPON_BRIEF_TITLE = "brief_title"; // 优惠券简要标题
	
	String COUPON_DESC = "desc"; // 优惠券描述
	
	String COUPON_CONDITION = "ccondition"; // 优惠券使用条件

	String COUPON_EXCODE = "excode"; 

	String COUPON_PARTNER_WEB_URL = "partner_web_url"; 

	String COUPON_VALID_START_DATE = "valid_start_date"; 

	String COUPON_VALID_END_DATE = "valid_end_date"; 

	String COUPON_CREATED_TIME = "created_time"; 

	String COUPON_STATUS = "status"; // 优惠券状态
	
	/**
	 * Projection that every operator query uses; _ID comes from BaseColumns. Rows are read back by
	 * column name, so this order does not have to match the table's.
	 */
	String[] COUPONS_TABLE_ALL_COLUMNS = new String[]{
		_ID,
		COUPON_UUID,
		COUPON_USER,
		COUPON_PARTNER_NAME,
		COUPON_PARTNER_ICON_URL,
		COUPON_TITLE,
		COUPON_BRIEF_TITLE,
		COUPON_DESC,
		COUPON_CONDITION,
		COUPON_EXCODE,
		COUPON_PARTNER_WEB_URL,
		COUPON_VALID_START_DATE,
		COUPON_VALID_END_DATE,
		COUPON_CREATED_TIME,
		COUPON_STATUS,
	};
}

/*
 * Stores coupons received as JSON in the SQLite table and reads them back as CouponInfo objects.
 * getInstance hands out one shared instance, which opens the writable database at construction and
 * keeps it. Every public read or write takes the same lock, so calls from different threads run
 * one at a time. processOrderPromoteInfos is the entry point for server data: it parses the JSON
 * array, then checks isExisted for each coupon and picks update or insert. Queries return rows
 * newest first by created time, compared as text.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponInfo;

public class CouponDBOperator 
{
	
	/**
	 * Constructor
	 */
	private CouponDBOperator(Context context) 
	{
		mContext = context;
		
		mDBOpenHelper = new CouponDBOpenHelper(mContext);
		
		// Opening here runs the helper's onCreate or onUpgrade on first use, on whichever thread
		// calls getInstance first.
		mSqliteDB = mDBOpenHelper.getWritableDatabase();
	}


	/**
	 * Singleton
	 * @param context
	 * @return
	 */
	public static synchronized CouponDBOperator getInstance(Context context) 
	{		
		// Only the first caller's context is kept; later calls return the same operator whatever
		// context they pass.
		if(sOperator == null)
		{
			sOperator = new CouponDBOperator(context);			
		}
		return sOperator;
	}


	/**
	 * 新增一条记录
	 * @param item
	 * @return
	 */
	public boolean insert(CouponInfo item)
	{
		synchronized(lock)
		{
			ContentValues values = new ContentValues();
			values.put(CouponDBColumns.COUPON_UUID, item.getUuid());
			values.put(CouponDBColumns.COUPON_USER, item.getUser());
			values.put(CouponDBColumns.COUPON_PARTNER_NAME, item.getPartnerName());
			values.put(CouponDBColumns.COUPON_PARTNER_ICON_URL, item.getPartnerIconUrl());
			values.put(CouponDBColumns.COUPON_TITLE, item.getTitle());
			values.put(CouponDBColumns.COUPON_BRIEF_TITLE, item.getBriefTitle());
			values.put(CouponDBColumns.COUPON_DESC, item.getDesc());
			values.put(CouponDBColumns.COUPON_CONDITION, item.getCondition());
			values.put(CouponDBColumns.COUPON_EXCODE, item.getExCode());
			values.put(CouponDBColumns.COUPON_PARTNER_WEB_URL, item.getPartnerWebUrl());
			values.put(CouponDBColumns.COUPON_VALID_START_DATE, item.getValidStartDate());
			values.put(CouponDBColumns.COUPON_VALID_END_DATE, item.getValidEndDate());
			values.put(CouponDBColumns.COUPON_CREATED_TIME, item.getCreatedTime());
			values.put(CouponDBColumns.COUPON_STATUS, item.getStatus());
	
			// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so any id
			// of zero or more counts as success.
			return mSqliteDB.insert(CouponDBColumns.COUPON_TABLE_NAME, null, values) >= 0;
		}
	}

	
	/**
	 * 判断优惠券是否存在
	 * @param uuid
	 * @return
	 */
	public boolean isExisted(String uuid)
	{
		synchronized(lock)
		{
			boolean isExisted = false;
			
			String selection = CouponDBColumns.COUPON_UUID + "=?";
			Cursor cursor = mSqliteDB.query(CouponDBColumns.COUPON_TABLE_NAME, 
							CouponDBColumns.COUPONS_TABLE_ALL_COLUMNS, 
							selection, new String[]{uuid}, null, null, 
							CouponDBColumns.COUPON_CREATED_TIME + " DESC");
			
			if(cursor != null)
			{
				// The loop body runs at most once: the first matching row reached sets the flag
				// and stops it.
				while (cursor.moveToNext()) 
				{
					isExisted = true;
					break;
				}
				
				cursor.close();
			}
			
			return isExisted;			
		}			
	}
	
	
	/**
	 * 根据用户查询
	 * @param user
	 * @return
	 */
	public List<CouponInfo> query(String user)
	{
		synchronized(lock)
		{
			// A user with no stored coupons gets an empty list, never null.
			List<CouponInfo> retval = new ArrayList<CouponInfo>();
			
			String selection = CouponDBColumns.COUPON_USER + "=?";
			Cursor cursor = mSqliteDB.query(CouponDBColumns.COUPON_TABLE_NAME, 
							CouponDBColumns.COUPONS_TABLE_ALL_COLUMNS, 
							selection, new String[]{user}, null, null, 
							CouponDBColumns.COUPON_CREATED_TIME + " DESC");
			
			if(cursor != null)
			{
				while (cursor.moveToNext()) 
				{
					retval.add(translateItem(cursor));
				}
				
				cursor.close();
			}
			
			return retval;
		}
	}	

	
	/**
	 * 根据用户和优惠券编号查询
	 * @param user
	 * @param uuid
	 * @return
	 */
	public CouponInfo query(String user, String uuid)
	{
		synchronized(lock)
		{
			CouponInfo retval = null;
			
			// Both uuid and user must match. With several matches, the row with the latest created
			// time in text order is returned; with none, the result stays null.
			String selection = CouponDBColumns.COUPON_UUID + "=? AND " 
							+ CouponDBColumns.COUPON_USER + "=?  ";
			Cursor cursor = mSqliteDB.query(CouponDBColumns.COUPON_TABLE_NAME, 
							CouponDBColumns.COUPONS_TABLE_ALL_COLUMNS, 
							selection, new String[]{uuid, user}, null, null, 
							CouponDBColumns.COUPON_CREATED_TIME + " DESC");
			
			if(cursor != null)
			{
				while (cursor.moveToNext()) 
				{
					retval = translateItem(cursor);
					break;
				}
				
				cursor.close();
			}
			
			return retval;
		}
	}	
	
	
	/**
	 * Reads each column by name from the cursor's current row. Status is read as a string even
	 * though its column is INTEGER.
	 */
	private CouponInfo translateItem(Cursor cursor)
	{
		CouponInfo item = new CouponInfo();

		item.setUuid(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_UUID)));
		item.setUser(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_USER)));
		item.setPartnerName(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_PARTNER_NAME)));
		item.setPartnerIconUrl(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_PARTNER_ICON_URL)));
		item.setTitle(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_TITLE)));
		item.setBriefTitle(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_BRIEF_TITLE)));
		item.setDesc(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_DESC)));
		item.setCondition(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_CONDITION)));
		item.setExCode(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_EXCODE)));
		item.setPartnerWebUrl(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_PARTNER_WEB_URL)));
		item.setValidStartDate(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_VALID_START_DATE)));
		item.setValidEndDate(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_VALID_END_DATE)));
		item.setCreatedTime(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_CREATED_TIME)));
		item.setStatus(cursor.getString(cursor.getColumnIndex(CouponDBColumns.COUPON_STATUS)));

		return item;
	}

	
	/**
	 * 更新db
	 * @return
	 */
	public boolean update(CouponInfo item)
	{
		synchronized(lock)
		{
			// Every row with this uuid is overwritten with the item's fields; the uuid itself is
			// not among the new values.
			String selection = CouponDBColumns.COUPON_UUID + "=?";
	
			ContentValues values = new ContentValues();
			values.put(CouponDBColumns.COUPON_USER, item.getUser());
			values.put(CouponDBColumns.COUPON_PARTNER_NAME, item.getPartnerName());
			values.put(CouponDBColumns.COUPON_PARTNER_ICON_URL, item.getPartnerIconUrl());
			values.put(CouponDBColumns.COUPON_TITLE, item.getTitle());
			values.put(CouponDBColumns.COUPON_BRIEF_TITLE, item.getBriefTitle());
			values.put(CouponDBColumns.COUPON_DESC, item.getDesc());
			values.put(CouponDBColumns.COUPON_CONDITION, item.getCondition());
			values.put(CouponDBColumns.COUPON_EXCODE, item.getExCode());
			values.put(CouponDBColumns.COUPON_PARTNER_WEB_URL, item.getPartnerWebUrl());
			values.put(CouponDBColumns.COUPON_VALID_START_DATE, item.getValidStartDate());
			values.put(CouponDBColumns.COUPON_VALID_END_DATE, item.getValidEndDate());
			values.put(CouponDBColumns.COUPON_CREATED_TIME, item.getCreatedTime());
			values.put(CouponDBColumns.COUPON_STATUS, item.getStatus());
			
			mSqliteDB.update(CouponDBColumns.COUPON_TABLE_NAME, 
					values, selection, new String[]{item.getUuid()});
			
			return true;
		}		
	}	

	
	/**
	 * 删除数据
	 * @param uuid
	 * @return
	 */
	public boolean delete(String uuid)
	{
		synchronized(lock)
		{
			String selection = CouponDBColumns.COUPON_UUID + "=?";
			// True only when at least one row with the uuid was removed.
			return mSqliteDB.delete(CouponDBColumns.COUPON_TABLE_NAME, selection, 
					new String[]{uuid}) > 0;
		}
	}
	
	
	/**
	 * 删除全部数据
	 * @return
	 */
	public boolean deleteAll()
	{
		synchronized(lock)
		{
			// A null where-clause removes every row; an already empty table gives false.
			return mSqliteDB.delete(CouponDBColumns.COUPON_TABLE_NAME, null, null) > 0;
		}
	}
	
	/**
	 * 拆分优惠券的数据解析，写入db的过程
	 * @param szUser
	 * @param szCreateTime
	 * @param szCouponInfos
	 */
	public List<CouponInfo> processOrderPromoteInfos(String szUser, String szCreateTime , String szCouponInfos)
	{
		List<CouponInfo> lstInfo = null;
		// Null or empty input gives an empty list without touching the database.
		if (TextUtils.isEmpty(szCouponInfos))
		{
			lstInfo = new ArrayList<CouponInfo>();
			return lstInfo;
		}
		try
		{
			JSONArray jsonArray =  new JSONArray(szCouponInfos);
			// CouponInfo.fromJSON receives the given user and creation time along with the parsed
			// array.
			lstInfo = CouponInfo.fromJSON(
		            		szUser, 
		            		szCreateTime,
		            		jsonArray);
			
			// Existing uuids are updated and new ones inserted, one coupon at a time. isExisted,
			// update and insert each take the lock separately.
			for (CouponInfo info : lstInfo)
			{
				// 如果存在，升级; 否则，插入
				if (isExisted(info.getUuid()))
				{
					update(info);
				}
				else
				{
					insert(info);							
				}
			}
		}
		catch(Exception e)
		{
			// Any parse or write failure returns an empty list, but rows written before the
			// failure stay in the table.
			lstInfo = new ArrayList<CouponInfo>();
			e.printStackTrace();
		}
		
		return lstInfo;
	}
	

	/**
	 * Zero-length array used only as the monitor on which every public database method
	 * synchronizes.
	 */
	private byte[] lock = new byte[0];
	
	/**
	 * Writable handle opened by the constructor and shared by all methods.
	 */
	SQLiteDatabase mSqliteDB;
	
	Context mContext;

	CouponDBOpenHelper mDBOpenHelper;
	
	/**
	 * Set once by getInstance and reused afterwards.
	 */
	private static CouponDBOperator sOperator;
	
}

/*
 * Creates the single coupon table in the database file named by DB_NAME, and recreates it when the
 * version changes. SQLiteOpenHelper runs onCreate the first time the file is opened. It runs
 * onUpgrade when the stored version is lower than the one given to the constructor.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CouponDBOpenHelper extends SQLiteOpenHelper 
{
	public static final String DB_NAME = "coupon_db";

	public static final int DB_VERSION = 1;
		
	public CouponDBOpenHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * A version above the stored one makes the first open call onUpgrade, which empties the table.
	 */
	public CouponDBOpenHelper(Context context, int version)
	{
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// _ID is the integer primary key, status is INTEGER and every other column is TEXT, so
		// dates and times compare as strings.
		String SQL_CREATE_COUPONS_TABLE =
				cat("CREATE TABLE ", CouponDBColumns.COUPON_TABLE_NAME, " (", 
						CouponDBColumns._ID, " INTEGER PRIMARY KEY,",		 
						CouponDBColumns.COUPON_UUID, " TEXT,", 
						CouponDBColumns.COUPON_USER, " TEXT,", 
						CouponDBColumns.COUPON_PARTNER_NAME, " TEXT,", 
						CouponDBColumns.COUPON_PARTNER_ICON_URL, " TEXT,", 
						CouponDBColumns.COUPON_TITLE, " TEXT,", 
						CouponDBColumns.COUPON_BRIEF_TITLE, " TEXT,", 	
						CouponDBColumns.COUPON_DESC, " TEXT,",		 
					   	CouponDBColumns.COUPON_CONDITION, " TEXT,", 
						CouponDBColumns.COUPON_EXCODE, " TEXT,", 
						CouponDBColumns.COUPON_PARTNER_WEB_URL, " TEXT,", 
						CouponDBColumns.COUPON_VALID_START_DATE, " TEXT,", 
					 	CouponDBColumns.COUPON_VALID_END_DATE, " TEXT,", 
						CouponDBColumns.COUPON_CREATED_TIME, " TEXT,",  	
					 	CouponDBColumns.COUPON_STATUS, " INTEGER", ");"
				);
		db.execSQL(SQL_CREATE_COUPONS_TABLE);		
	}

	/**
	 * Joins the pieces in order with no separator. Capacity starts at eight characters per piece,
	 * so the 34 pieces of the create statement start at 272 and the builder grows beyond that as
	 * needed.
	 */
	public String cat(String... sqls) 
	{
		StringBuilder builder = new StringBuilder(sqls.length << 3);
		for(String sql : sqls)
		{
			builder.append(sql);
		}
		return builder.toString();
	}	
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

		// Drops every stored coupon and rebuilds an empty table; nothing is migrated, whatever
		// oldVersion and newVersion are.
		db.execSQL("DROP TABLE " + CouponDBColumns.COUPON_TABLE_NAME);		
		onCreate(db);
	}	
}

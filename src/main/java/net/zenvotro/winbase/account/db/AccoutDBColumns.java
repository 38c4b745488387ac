/*
 * Names the account table and its columns, shared by the helper that creates the table and the
 * operator that queries it; ACCOUNT_TABLE_ALL_COLUMNS lists them in the order onCreate declares
 * them, starting with _ID from BaseColumns.
 */
package net.zenvotro.winbase.account.db;

import android.provider.BaseColumns;

/**
 * 
 * 账号数据库的表名和列名。
 * 
 * @hide
 *
 */
public interface AccoutDBColumns extends BaseColumns {
	
	public static final String TABLE_NAME_ACCOUNT = "account_table";
	 
	public static final String URL = "url";
	 
	public static final String NAME = "name";
	 
	public static final String TOKEN = "token";
	
	public static final String EXPIRES = "expires";
	
	public static final String BAID = "baid";
	
	public static final String CONTACT_ID = "contact_id";

	public static final String [] ACCOUNT_TABLE_ALL_COLUMNS = {
		_ID,
		URL,
		NAME,
		TOKEN,
		EXPIRES,
		BAID,
		CONTACT_ID,
	};
}

/*
 * Names the film database's tables and columns as string constants. The interface extends
 * BaseColumns so that column lists can include _ID. Three arrays list column names in a fixed
 * order, and each of them begins with _ID.
 */
package poly.net.zenvotro.wincrm.component.industry.film.db;

import android.provider.BaseColumns;

public interface FilmDBColumns extends BaseColumns{
	public static final String CINEMAS_INFORMATION_TABLE = "cinemas_tbl";
	public static final String INFO_UPDATE_TABLE = "info_update_tbl";
	public static final String FILM_INFORMATION_TABLE = "films_tbl";
	public static final String SHOWROOMS_INFORMATION_TABLE = "showrooms_tbl";
	public static final String SHOWTIMES_INFORMATION_TABLE = "film_showtimes_tbl";
	
	/**
	 * Column names for the info update table
	 */
	
	public static final String INFO_UPDATE_TABLE_NAME = "info_name";
	/*information last update time*/
	public static final String INFO_UPDATE_TABLE_LAST_TIME = "info_last_time";
	/**
	 * This is the column list for the info update table: _ID at index 0, info_name at 1 and
	 * info_last_time at 2.
	 */
	public static final String[] INFO_UPDATE_TABLE_ALL_COLUMNS = new String[] { 
		_ID,
		INFO_UPDATE_TABLE_NAME,
		INFO_UPDATE_TABLE_LAST_TIME
	};
	
	/**
	 * Column names for the cinemas table
	 */
	public static final String CINEMAS_POI = "poi";
	/**
	 * The value string is spelled provience, so any query text must use that exact spelling.
	 */
	public static final String CINEMAS_PROVIENCE = "provience";
	public static final String CINEMAS_NAME = "name";
	public static final String CINEMAS_LONGITUDE = "longitude";
	public static final String CINEMAS_LATITUDE = "latitude";
	public static final String CINEMAS_STATUS = "status";
	public static final String CINEMAS_EXTERNAL_ID = "external_id";
	public static final String CINEMAS_CUSTOMER_PHONE = "customer_phone";
	public static final String CINEMAS_CUSTOMER_TIME = "customer_time";
	public static final String CINEMAS_MEMBER_MAX_TICKET_NUMBER = "member_max_number";
	public static final String CINEMAS_NONMEMBER_MAX_TICKET_NUMBER = "nonmember_max_number";
	public static final String CINEMAS_TICKET_MACHINE = "ticket_machine";
	/**
	 * Lists twelve names in the order shown, with _ID at index 0 and nonmember_max_number at index
	 * 11.
	 */
	public static final String[] CINEMAS_TABLE_ALL_COLUMNS = new String[] {
		_ID,
		CINEMAS_POI,
		CINEMAS_PROVIENCE,
		CINEMAS_NAME,
		CINEMAS_LONGITUDE,
		CINEMAS_LATITUDE,
		CINEMAS_STATUS,
		CINEMAS_EXTERNAL_ID,
		CINEMAS_CUSTOMER_PHONE,
		CINEMAS_CUSTOMER_TIME,
		CINEMAS_MEMBER_MAX_TICKET_NUMBER,
		CINEMAS_NONMEMBER_MAX_TICKET_NUMBER
	};
	
	/**
	 * Column names for the show rooms table
	 */
	public static final String SHOWROOMS_ID = "showroom_id";
	/**
	 * Reuses the cinemas poi column name, so show room rows carry a column with the same "poi"
	 * name as the cinemas table.
	 */
	public static final String[] SHOWROOMS_TABLE_ALL_COLUMNS = new String[]{
		_ID, CINEMAS_POI, SHOWROOMS_ID
	};
}

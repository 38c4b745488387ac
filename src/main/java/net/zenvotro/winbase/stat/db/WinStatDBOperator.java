/*
 * Stores and reads statistics, error and crash events in the stat_db database through one shared
 * instance. getInstance builds that instance once and opens a writable database through
 * WinStatDBOpenHelper with DB_VERSION, which creates or upgrades the tables before the call
 * returns. Add methods copy an event's getters into ContentValues and insert one row. Get methods
 * return cursors filtered by event type (1, 2 or 5 for stats, 3 for errors, 4 for crashes), and
 * some cap the result at n rows. Delete methods remove rows whose start time matches one of the
 * given events, and the caller is responsible for closing returned cursors.
 */
package net.zenvotro.winbase.stat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wrap stat database operation
 *
 */
public class WinStatDBOperator {
    /**
     * Must move in step with onUpgrade: raising this without a new branch there leaves existing
     * files on the old schema while the helper records the new version.
     */
    public static final int DB_VERSION = 11;
    
    public static final String TAG = "WinStatDBOperator";

    WinStatDBOpenHelper mDBOpenHelper;
    /**
     * Opened once in the constructor and shared by every method of the singleton.
     */
    private SQLiteDatabase mDB = null;

    private static WinStatDBOperator sDbOperator = null;
    
    /**
     * Keeps the application context so the singleton does not hold the caller's context;
     * getWritableDatabase runs onCreate or onUpgrade here, on the calling thread, and throws if
     * the file cannot be opened.
     */
    private WinStatDBOperator(Context ctx) {
    	mDBOpenHelper = new WinStatDBOpenHelper(ctx.getApplicationContext(), DB_VERSION);
    	mDB = mDBOpenHelper.getWritableDatabase();
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance; the context matters
     * only on the first call, and later calls ignore it.
     */
    public synchronized static WinStatDBOperator getInstance(Context ctx) {
    	if (sDbOperator == null) {
    		sDbOperator = new WinStatDBOperator(ctx);
    	}
    	
    	return sDbOperator;
    }
    
    /**
     * Writes one stat row. Extras are parsed as a JSON object and given a resver entry holding the
     * int stored under json_cached in shared preferences. Null or empty extras start from a new
     * object, so they are stored as {"resver":N}. Extras that are not valid JSON are logged and
     * stored unchanged. insert returns -1 on failure, so any row id of 0 or more counts as
     * success.
     */
    private boolean addStatEventWithoutCheck(WinStatEvent statEvent) {
        ContentValues newValues = new ContentValues();
        newValues.put(WinStatDBColumns.STAT_OBJ_STRING_ID, statEvent.getObjId());
        newValues.put(WinStatDBColumns.STAT_EVENT_TYPE, statEvent.getEventType());
        newValues.put(WinStatDBColumns.STAT_EVENT_START_TIME, statEvent.getEventStartTime());
        newValues.put(WinStatDBColumns.STAT_EVENT_END_TIME, statEvent.getEventEndTime());
        newValues.put(WinStatDBColumns.STAT_OBJ_DESP, statEvent.getDescription());
        
        newValues.put(WinStatDBColumns.STATE_EVENT_LOC_LAT, statEvent.getLat());
        newValues.put(WinStatDBColumns.STATE_EVENT_LOC_LOT, statEvent.getLot());
        newValues.put(WinStatDBColumns.STATE_EVENT_LOC_DES, statEvent.getLocDes());
        newValues.put(WinStatDBColumns.STATE_EVENT_USER_ID, statEvent.getUserId());
        String ext = statEvent.getExtras();
        try {
        	JSONObject obj;
        	if (TextUtils.isEmpty(ext)) {
        		obj = new JSONObject();
        	} else {
        		obj = new JSONObject(ext);
        	}	        	
    		obj.putOpt("resver", UtilsSharedPreference.getIntValue(WinBase.getApplication(), "json_cached"));
    		
    		ext= obj.toString(); 
        } catch (JSONException e1) {
            WinLog.e(TAG,e1.getMessage());
        }
        

        if (ext != null) {
        	newValues.put(WinStatDBColumns.STAT_OBJ_EXTRAS, ext);
        }
        
        // tc and ptc are put only when they are non-null; an absent key leaves that column NULL in
        // the new row.
        if (statEvent.getTc()!=null)
        {
        	newValues.put(WinStatDBColumns.STAT_OBJ_TC, statEvent.getTc());
        }
        
        if (statEvent.getPtc()!=null)
        {
        	newValues.put(WinStatDBColumns.STAT_OBJ_PTC, statEvent.getPtc());
        }
        long rowId = mDB.insert(WinStatDBColumns.TABLE_NAME_STAT_INFO, null, newValues);
        WinLog.D(TAG, "insert new stat event at row: " + rowId);
        
       return rowId < 0 ? false : true;
    }
    
    /**
     * Passes straight through without a type check, so an event whose type is not 1, 2 or 5 is
     * stored but never returned by the stat getters.
     */
    public boolean addStatEvent(WinStatEvent statEvent) {
        return addStatEventWithoutCheck(statEvent);
    }
    
    // stat events are stored with event types 1, 2 and 5
    public Cursor getAllStatEvents() {
        String whereClause =  WinStatDBColumns.STAT_EVENT_TYPE + "=?" +
                              " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?" + 
                              " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_STAT_INFO, WinStatDBColumns.STAT_TABLE_ALL_COLUMNS, whereClause,
                            new String[] {String.valueOf(1),
                                          String.valueOf(2),
                                          String.valueOf(5)},
                        null, null, null, null);
     }
	
	/**
	 * n becomes the SQL LIMIT; with no ORDER BY, which rows are returned depends on SQLite's scan
	 * order, and a negative n means no limit in SQLite.
	 */
	public Cursor getStatEvents(int n) {
        String whereClause =  WinStatDBColumns.STAT_EVENT_TYPE + "=?" +
        					  " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?" + 
        					  " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_STAT_INFO, WinStatDBColumns.STAT_TABLE_ALL_COLUMNS, whereClause,
        					new String[] {String.valueOf(1),
        								  String.valueOf(2),
                                          String.valueOf(5)},
					null, null, null, String.valueOf(n));
  }
    
	/**
	 * Removes only types 1, 2 and 5, so rows of any other type stay in the stat table.
	 */
	public void deleteAllStatEvents() {
        String whereClause =  WinStatDBColumns.STAT_EVENT_TYPE + "=?" +
	          				 " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?" + 
	          				 " OR " + WinStatDBColumns.STAT_EVENT_TYPE + "=?";		
		mDB.delete(WinStatDBColumns.TABLE_NAME_STAT_INFO, whereClause,
      			new String[] {String.valueOf(1),
      						  String.valueOf(2),
                              String.valueOf(5)});
		
	}
	
	/**
	 * Builds one start-time term per event, joined with OR. For example, events at 100 and 200
	 * give stat_event_start_time=? OR stat_event_start_time=? with args "100" and "200". Every row
	 * sharing one of those times is deleted, whatever its type, and a null or empty list deletes
	 * nothing.
	 */
	public void deleteStatEvents(ArrayList<WinStatBaseEvent> eventList) {
		if (eventList != null && !eventList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] strs = new String[eventList.size()];
			for (int i = 0; i < eventList.size(); i++) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventList.size() - 1) {
					sb.append(" OR ");
				}
				
				strs[i] = String.valueOf(eventList.get(i).getEventStartTime());
			}
			
			int row = mDB.delete(WinStatDBColumns.TABLE_NAME_STAT_INFO, sb.toString(), strs);
			WinLog.D(TAG, "deleted row is:" + row);
		}
	}
	
	// error events are stored with event type 3
	public Cursor getAllErrorEvents() {
        String whereClause =  WinStatDBColumns.ERR_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_ERR_INFO, WinStatDBColumns.ERR_TABLE_ALL_COLUMNS, whereClause,
          					new String[] {String.valueOf(3)},	
        					null, null, null, null);
	}
	
	/**
	 * Same type-3 filter as getAllErrorEvents, capped by LIMIT n.
	 */
	public Cursor getErrorEvents(int n) {
        String whereClause =  WinStatDBColumns.ERR_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_ERR_INFO, WinStatDBColumns.ERR_TABLE_ALL_COLUMNS, whereClause,
        					new String[] {String.valueOf(3)},	
        					null, null, null, String.valueOf(n));
	}

	/**
	 * Only type 3 is inserted, which matches the filter of the error getters; any other type
	 * returns false without writing a row.
	 */
	public boolean addErrorEvent(WinStatErrorEvent errorEvent) {
		if (errorEvent.getEventType() == 3) {
			ContentValues newValues = new ContentValues();
			newValues.put(WinStatDBColumns.ERR_OBJ_ID, errorEvent.getObjId());
			newValues.put(WinStatDBColumns.ERR_EVENT_TYPE, errorEvent.getEventType());
			newValues.put(WinStatDBColumns.ERR_EVENT_TIME, errorEvent.getEventStartTime());
			
			newValues.put(WinStatDBColumns.ERR_CELL_ID, errorEvent.getCellID());
			newValues.put(WinStatDBColumns.ERR_CLAT, errorEvent.getCurrentLat());
			newValues.put(WinStatDBColumns.ERR_CLON, errorEvent.getCurrentLon());
			newValues.put(WinStatDBColumns.ERR_GPS_ENABLED, errorEvent.getGPSEnabled());
			newValues.put(WinStatDBColumns.ERR_INET_CONNECTED, errorEvent.getInternetConnected());
			newValues.put(WinStatDBColumns.ERR_NETWORK_TYPE, errorEvent.getNetWorkType());
			newValues.put(WinStatDBColumns.ERR_SD_ENABLED, errorEvent.getExternalStorageState());
			newValues.put(WinStatDBColumns.ERR_SD_FREE_SPS, errorEvent.getSdcardFreeSpace());
			newValues.put(WinStatDBColumns.ERR_SD_TOTAL_SPS, errorEvent.getSdcardTotoalSpace());
			newValues.put(WinStatDBColumns.ERR_SYS_FREE_MEM, errorEvent.getSystemFreeMemory());
			newValues.put(WinStatDBColumns.ERR_SYS_FREE_SPS, errorEvent.getSystemFreeSpace());
			newValues.put(WinStatDBColumns.ERR_USER_ACCOUNT, errorEvent.getUserAccount());
			// The password column is always written as an empty string.
			newValues.put(WinStatDBColumns.ERR_USER_PWD, "");
			newValues.put(WinStatDBColumns.ERR_WIFI_ENABLED, errorEvent.getWifiEnabled());
			newValues.put(WinStatDBColumns.ERR_APP_VER, errorEvent.getAppVersion());
			newValues.put(WinStatDBColumns.ERR_OS_VER, errorEvent.getOSVersion());
			newValues.put(WinStatDBColumns.ERR_DETAIL_INFO, errorEvent.getDetailInfo());
			
			long rowId = mDB.insert(WinStatDBColumns.TABLE_NAME_ERR_INFO, null, newValues);
	        WinLog.D(TAG, "insert new error event at row: " + rowId);
	        
	        return (rowId >= 0);
		} 
		
		return false;
	}

	/**
	 * STAT_EVENT_START_TIME is the same column as ERR_EVENT_TIME, so this matches error rows by
	 * event time, using the same OR-of-times construction as deleteStatEvents.
	 */
	public void deleteErrorEvents(ArrayList<WinStatBaseEvent> eventList) {
		if (eventList != null && !eventList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] strs = new String[eventList.size()];
			for (int i = 0; i < eventList.size(); i++) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventList.size() - 1) {
					sb.append(" OR ");
				}
				
				strs[i] = String.valueOf(eventList.get(i).getEventStartTime());
			}
			
			int row = mDB.delete(WinStatDBColumns.TABLE_NAME_ERR_INFO, sb.toString(), strs);
			WinLog.D(TAG, "deleted row is:" + row);
		}
	}

	/**
	 * Sets the log path on every error row whose event time equals eventStartTime; when none
	 * match, update returns 0 and only the log shows it.
	 */
	public void updateErrorEventWithLogFile(long eventStartTime, String srcFile) {
		ContentValues values = new ContentValues();
		values.put(WinStatDBColumns.ERR_LOG_PATH, srcFile);
		
		String whereClause = WinStatDBColumns.STAT_EVENT_START_TIME + "=?";
		long updatedRow = mDB.update(WinStatDBColumns.TABLE_NAME_ERR_INFO, values, whereClause, new String[] {String.valueOf(eventStartTime)});
		
		WinLog.D(TAG, "updated " + updatedRow + " rows value for error event time: " + eventStartTime);
	}

	/**
	 * Unlike addErrorEvent there is no type check here, yet only rows of type 4 are returned by
	 * the crash getters.
	 */
	public boolean addCrashEvent(WinStatCrashEvent crashEvent) {
		ContentValues newValues = new ContentValues();
		newValues.put(WinStatDBColumns.CRASH_OBJ_ID, crashEvent.getObjId());
		newValues.put(WinStatDBColumns.CRASH_EVENT_TYPE, crashEvent.getEventType());
		newValues.put(WinStatDBColumns.CRASH_EVENT_TIME, crashEvent.getEventStartTime());
		
		newValues.put(WinStatDBColumns.CRASH_APP_VER, crashEvent.getAppVersion());
		newValues.put(WinStatDBColumns.CRASH_OS_VER, crashEvent.getOSVersion());
		newValues.put(WinStatDBColumns.CRASH_LOG_PATH, crashEvent.getCrashLogPath());
		newValues.put(WinStatDBColumns.CRASH_PROJECT, crashEvent.getProject());
		newValues.put(WinStatDBColumns.CRASH_USER_ID, crashEvent.getUserId());
		newValues.put(WinStatDBColumns.CRASH_USER_NAME, crashEvent.getUserName());
		
		long rowId = mDB.insert(WinStatDBColumns.TABLE_NAME_CRASH_INFO, null, newValues);
		WinLog.D(TAG, "insert " + rowId + " rows value for error crash time: " + crashEvent.getEventStartTime());
		
		return (rowId >= 0) ? true : false;
	}

	/**
	 * Matches through the shared start-time column, which is CRASH_EVENT_TIME, so every crash row
	 * at a listed time is removed whatever its type.
	 */
	public void deleteCrashEvents(ArrayList<WinStatBaseEvent> eventList) {
		if (eventList != null && !eventList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] strs = new String[eventList.size()];
			for (int i = 0; i < eventList.size(); i++) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventList.size() - 1) {
					sb.append(" OR ");
				}
				
				strs[i] = String.valueOf(eventList.get(i).getEventStartTime());
			}
			
			int row = mDB.delete(WinStatDBColumns.TABLE_NAME_CRASH_INFO, sb.toString(), strs);
			WinLog.D(TAG, "deleted row is:" + row);
		}
	}
		
	// crash events are stored with event type 4
	public Cursor getAllCrashEvents() {
        String whereClause =  WinStatDBColumns.CRASH_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_CRASH_INFO, WinStatDBColumns.CRASH_TABLE_ALL_COLUMNS, whereClause,
          					new String[] {String.valueOf(4)},	
        					null, null, null, null);
	}
	
	/**
	 * Same type-4 filter as getAllCrashEvents, capped by LIMIT n with no ORDER BY.
	 */
	public Cursor getCrashEvents(int n) {
        String whereClause =  WinStatDBColumns.CRASH_EVENT_TYPE + "=?";        
        return mDB.query(WinStatDBColumns.TABLE_NAME_CRASH_INFO, WinStatDBColumns.CRASH_TABLE_ALL_COLUMNS, whereClause,
        					new String[] {String.valueOf(4)},	
        					null, null, null, String.valueOf(n));
	}

}

/*
 * Names of the tables and columns in the local tab database, shared by the helper that creates the
 * schema and the operator that reads and writes it. Each of the three tables has an array listing
 * all its columns in the order they are created, starting with _ID from BaseColumns.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.provider.BaseColumns;

public interface WinTabDBColumns extends BaseColumns {

    /**
     * TYPE is used by all three tables; only InfoTable declares it unique.
     */
    String TYPE = "type";

    String INFO_TABLE_NAME = "InfoTable";
	String VERSION = "version";
	String ERROR = "error";
	String CTLEN = "ctlen";
	String CONTENT = "content";
	String FLLEN = "fllen";
	String FILE = "file";
	String UPLOAD = "upload";
	String TIMESTAMP = "timestamp";

	/**
	 * Passing this array as the projection returns every InfoTable column.
	 */
	String[] INFO_TABLE_ALL_COLUMNS =  new String[] {
														_ID,
														TYPE,
														VERSION,
														ERROR,
														CTLEN,
														CONTENT,
														FLLEN,
														FILE,
														UPLOAD,
														TIMESTAMP,
													};
	
	String ACTION_TABLE_NAME = "ActionTable";
	String ACTIONID = "actionId";
	String DELAY = "delay";
	String EXTRAS = "extras";
	String EXE = "exe";
    /**
     * PERIOD, MSG and PAGE are also added to existing databases by the version 4 upgrade.
     */
    String PERIOD = "period";
    String MSG = "msg";
    String PAGE = "page";

	String[] ACTION_TABLE_ALL_COLUMNS = new String[] {
														_ID,
														TYPE,
														ACTIONID,
														DELAY,
														EXTRAS,
														EXE,
                                                        PERIOD,
                                                        MSG,
                                                        PAGE,
													};


    String CONTAINERPAGE_TABLE_NAME = "WinContainerPageTable";
    String TITLE = "title";
    /**
     * A bare column named order would clash with the SQL keyword ORDER, which the stored name
     * pageorder avoids.
     */
    String ORDER = "pageorder";
    String ICON = "icon";
    String LEVEL = "pagelevel";
    String DESCRIPTION = "description";
    /**
     * ENTRY_ACTIVITY is stored in a column named activity.
     */
    String ENTRY_ACTIVITY = "activity";
    String PACKAGENAME = "packagename";
    String APKNAME = "apkname";
    String APKFULLPATH = "apkfullpath";
    String APKINSTALLED = "apkinstalled";
    String ICON_ID = "iconid";
    String STATE = "state";
    String PLUGINID = "pluginid";
    String UPDATESTATE = "updatestate";

    String[] CONTAINERPAGE_TABLE_ALL_COLUMNS = new String[] {
                                                        _ID,
                                                        TYPE,
                                                        TITLE,
                                                        LEVEL,
                                                        ORDER,
                                                        ICON,
                                                        ICON_ID,
                                                        DESCRIPTION,
                                                        STATE,
                                                        PACKAGENAME,
                                                        ENTRY_ACTIVITY,
                                                        APKNAME,
                                                        APKFULLPATH,
                                                        APKINSTALLED,
                                                        PLUGINID,
                                                        UPDATESTATE,
                                                    };
}

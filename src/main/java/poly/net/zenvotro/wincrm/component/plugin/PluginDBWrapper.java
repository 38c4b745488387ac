/*
 * Thin data-access layer that turns plugin operations into calls on WinTabDBOperator, building
 * where clauses from a plugin id, a package name or a caller-supplied selection. Integer ids are
 * concatenated into the clause as they are, while string values first pass through
 * DatabaseUtils.sqlEscapeString so they become quoted SQL literals. The existence checks run a
 * query and close the cursor themselves, while the queryPluginInstalled overloads return the open
 * cursor to the caller. Each method makes exactly one operator call, and no state is kept beyond
 * the operator reference.
 */
package poly.net.zenvotro.wincrm.component.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import poly.net.zenvotro.wincrm.component.view.tab.WinTabDBOperator;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class PluginDBWrapper {

    private static final String TAG = "PluginDBWrapper";
    
    Context mContext;
    private final WinTabDBOperator mWinTabDBOperator;
    
    public PluginDBWrapper(Context context) {
        
        mContext = context;
        // Fetched once through getInstance and reused by every method of this wrapper.
        mWinTabDBOperator = WinTabDBOperator.getInstance(mContext);
    }
    
    
    /**
     * The values are passed through unchanged, so the caller decides which columns the new row
     * gets; PluginManager uses this for download records and default tab rows.
     */
    public void insertPlugin(ContentValues values) {
        
        mWinTabDBOperator.addPagerRecord(values);
        
    }
    
    public void updatePluginById(int pluginid, ContentValues values) {
        
        // The int id is concatenated unquoted, e.g. 7 gives the clause "pluginid = 7"; no
        // selection arguments are used.
        mWinTabDBOperator.updatePagerRecord(values, "pluginid = " + pluginid, null);
        
    }
    
    public void updatePluginById(String pluginid, ContentValues values) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so "7"
        // becomes "pluginid = '7'"; a null id becomes the literal 'null' through String.valueOf.
        mWinTabDBOperator.updatePagerRecord(values, "pluginid = " + DatabaseUtils.sqlEscapeString(String.valueOf(pluginid)), null);
        
    }
    
    public void updatePluginByPkgName(String pkgname, ContentValues values) {
        
        // Same quoting as the String id overload, e.g. com.example.a gives
        // packagename='com.example.a'.
        mWinTabDBOperator.updatePagerRecord(values, "packagename=" + DatabaseUtils.sqlEscapeString(String.valueOf(pkgname)), null);
        
    }
    
    /**
     * The selection is used verbatim, so any values inside it must already be quoted by the
     * caller.
     */
    public void updatePluginBySelection(String selection, ContentValues values) {
        
        mWinTabDBOperator.updatePagerRecord(values, selection, null);
        
    }
    
    public void deletePluginById(int pluginid) {
        
        mWinTabDBOperator.deletePagerRecord("pluginid = " + pluginid, null);
        
    }
    
    public void deletePluginByPkgName(String pkgname) {
        
        // Quoted the same way as in updatePluginByPkgName.
        mWinTabDBOperator.deletePagerRecord("packagename = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkgname)), null);
        
    }
    
    public void deletePluginBySelection(String selection) {
        
        // As with updatePluginBySelection, the text is used verbatim with no arguments.
        mWinTabDBOperator.deletePagerRecord(selection, null);
        
    }
    
    public void deleteAllPlugin() {
        
        // Passes no where clause and no arguments; the returned value is used only for the message
        // below.
        long result = mWinTabDBOperator.deletePagerRecord(null, null);
        
        LOG.D(TAG, "delete " + result + " rows records");
        
    }
    
    public boolean pluginIsExistById(String id) {
        
        Cursor cursor = mWinTabDBOperator.getPagerRecord(null, "pluginid" 
                                                                + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null, null, null, null);
        
        // True only when the query produced a cursor with at least one row; a null cursor counts
        // as no match.
        if(cursor!= null && cursor.getCount() > 0) {
            
            // The cursor is closed on both branches before returning, so it never reaches the
            // caller.
            cursor.close();
            return true;
        } else {
            
            if(null != cursor) {
                cursor.close();
            }
            
            return false;
        }
    }
    
    public boolean pluginIsExistById(int id) {
        
        // Integer variant: the id goes in unquoted, unlike the String overload above.
        Cursor cursor = mWinTabDBOperator.getPagerRecord(null, "pluginid" 
                                                                + " = " + id, null, null, null, null);
        
        if(cursor!= null && cursor.getCount() > 0) {
            
            cursor.close();
            return true;
        } else {
            
            if(null != cursor) {
                cursor.close();
            }
            
            return false;
        }
    }
    
    public boolean pluginIsExistByPkgName(String pkgname) {
        
        Cursor cursor = mWinTabDBOperator.getPagerRecord(null, "packagename" 
                                                                + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkgname)), null, null, null, null);
        
        if(cursor!= null && cursor.getCount() > 0) {
            
            cursor.close();
            return true;
        } else {
            
            if(null != cursor) {
                cursor.close();
            }
            
            return false;
        }
    }
    
    /**
     * Writes the nine description columns to the row whose pluginid matches; columns not put here,
     * such as packagename, apkfullpath, apkinstalled, updatestate and iconid, keep their stored
     * values.
     */
    public void updatePlugin(PluginDescription plugindes){
        
        ContentValues values = new ContentValues();
        
        values.put("pluginid", plugindes.getPluginId());
        values.put("title", plugindes.getTitle());
        values.put("description", plugindes.getDescription());
        values.put("pagelevel", plugindes.getLevel());
        values.put("pageorder", plugindes.getOrder());
        values.put("state", plugindes.getState());
        values.put("type", plugindes.getType());
        values.put("icon", plugindes.getIconPath());
        values.put("activity", plugindes.getActivityName());
        
        // The same id is both written and used in the where clause, so the row's pluginid stays
        // unchanged.
        int pluginId = plugindes.getPluginId();
        
        mWinTabDBOperator.updatePagerRecord(values, "pluginid" 
                                                        + " = " + pluginId, null);
    }
    
    /**
     * Builds the same nine columns as updatePlugin, so packagename, apkfullpath, apkinstalled,
     * updatestate and iconid are not set in the new row.
     */
    public void insertPlugin(PluginDescription plugindes) {
        
        ContentValues values = new ContentValues();
        
        values.put("pluginid", plugindes.getPluginId());
        values.put("title", plugindes.getTitle());
        values.put("description", plugindes.getDescription());
        values.put("pagelevel", plugindes.getLevel());
        values.put("pageorder", plugindes.getOrder());
        values.put("state", plugindes.getState());
        values.put("type", plugindes.getType());
        values.put("icon", plugindes.getIconPath());
        values.put("activity", plugindes.getActivityName());
        
        mWinTabDBOperator.addPagerRecord(values);
    }
    
    public Cursor queryPluginInstalled(String selection){
        
        // Returns the cursor still open, so the caller must close it; PluginManager passes
        // updatestate filters here.
        Cursor cursor = mWinTabDBOperator.getPagerRecord(null, selection, null, null, null, null);
        
        return cursor;
    }
    
    public Cursor queryPluginInstalled(){
        
        // No selection is passed, so no filter is applied to the query.
        Cursor cursor = mWinTabDBOperator.getPagerRecord(null, null, null, null, null, null);
        
        return cursor;
    }
    
    
}

/*
 * Keeps the plugin table in step with downloads and installs and builds the sorted tab list that
 * callers read. Downloaded plugins are written with updatestate 0. verifyAllUnUpdatedPlugin first
 * marks staged extensions as installed when their package is present on the device. Then, if none
 * of the staged rows fails isValid, it deletes the rows at updatestate 1 and promotes the staged
 * rows to 1. createPluginDescriptionArray loads only updatestate 1 rows into a cached list, and
 * default tab rows must be queued with addTabValue before getNewPluginDescriptionList inserts
 * them.
 */
package poly.net.zenvotro.wincrm.component.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class PluginManager {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static PluginManager sPluginManager;
    
    private final Context mContext;
    
    /**
     * Cached result of createPluginDescriptionArray, returned by reference from the getters.
     */
    private final ArrayList<PluginDescription> mPluginDescriptionList;
    
    /**
     * Staged rows that failed isValid in the latest verifyAllUnUpdatedPlugin run; a non-empty list
     * blocks the promotion step.
     */
    private final ArrayList<PluginDescription> mUnUpdatedPluginDescriptionList;

    public static final String TAG = PluginManager.class.getSimpleName();
    public static final boolean DEBUG = true;
    
    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static PluginManager getInstance(Context context){
        
        if(null == sPluginManager) {
            
            sPluginManager = new PluginManager(context);
        }
        
        return sPluginManager;
    }
    
    private final PluginDBWrapper mPluginDBWrapper;
    /**
     * Default tab rows queued by addTabValue; createDefaultTabConfig inserts each one.
     */
    private final 
    ArrayList<ContentValues> mContentValues;
    
    private PluginManager(Context context) {
        
        // The application context is kept, so this long-lived instance holds no reference to a
        // caller's activity.
        mContext = context.getApplicationContext();
        mPluginDescriptionList = new ArrayList<PluginDescription>();      
        mUnUpdatedPluginDescriptionList = new ArrayList<PluginDescription>();
        mPluginDBWrapper = new PluginDBWrapper(mContext);
        mContentValues = new ArrayList<ContentValues>();
    }
    
    public void handlePluginDownloaded(String pluginid, String pluginpath) {
        //when plugin downloaded, insert or update its record in the database
        if(pluginid == null ||  pluginpath == null){
            return;
        }
        
        ContentValues values = new ContentValues();
        
        // Null when the archive cannot be parsed, in which case packagename is stored as null.
        String pkgname = PluginUtils.getPluginPkgName(mContext, pluginpath);
        
        values.put("pluginid", pluginid);
        values.put("apkfullpath", pluginpath);
        // The record starts staged: not installed and at updatestate 0, so it stays out of the
        // active list until verifyAllUnUpdatedPlugin promotes it.
        values.put("apkinstalled", PluginDescription.PLUGIN_INSTALLED_NOT_INSTALL);
        values.put("packagename", pkgname);
        values.put("updatestate", PluginDescription.PLUGIN_UPDATE_NOT_UPDATE);

        
        // Upsert keyed on pluginid through the String overloads, which quote the id.
        if(mPluginDBWrapper.pluginIsExistById(pluginid)) {

            mPluginDBWrapper.updatePluginById(pluginid, values);

        }else{

            mPluginDBWrapper.insertPlugin(values);
        }
    }
    
    public void handlePluginDescriptionDownloaded(String pluginpath) {

        
    }
  
    /**
     * call this method after plugin description downloaded
     * @param plugindes
     */
    public void handlePluginDescriptionDownloaded(PluginDescription plugindes){
        // updatePlugin and insertPlugin leave updatestate and apkinstalled out of the written
        // values, so an existing row keeps its staging values.
        int pluginid = plugindes.getPluginId();

        //update or insert
        if(mPluginDBWrapper.pluginIsExistById(pluginid)) {

            mPluginDBWrapper.updatePlugin(plugindes);
        }else{

            mPluginDBWrapper.insertPlugin(plugindes);
        }
    }
    
    public void handlePluginInstalled(String packagename) {

        
    }
    
    public void handlePluginUninstalled(String packagename) {

        
    }
    
    /**
     * The context is cast to an Activity inside PluginUtils.installPlugin, so it must be one.
     */
    public void installPlugin(Context context, String pluginpath){
        
        PluginUtils.installPlugin(context, pluginpath);
    }
    
    public boolean isPluginInstalled(String pkgname){
        
        return PluginUtils.isPluginInstalled(mContext, pkgname);
    }
    
    public void uninstallPlugin(String pkgname) {
        
        
    }
    
    public void checkAllPluginConsistency() {
        //update installed status for plugin
        
        final String whereClause = "updatestate = 0";
        // Only staged rows (updatestate 0) are scanned, and of those only extensions not yet
        // flagged as installed are checked against the device.
        Cursor cursor = mPluginDBWrapper.queryPluginInstalled(whereClause);
        if(null != cursor){
            
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            
            while(!cursor.isAfterLast()) {
                
                final int type = cursor.getInt(cursor.getColumnIndex("type"));
                final int plugininstalled = cursor.getInt(cursor.getColumnIndex("apkinstalled"));
                final String pkgname = cursor.getString(cursor.getColumnIndex("packagename"));
                
                if(PluginDescription.PLUGIN_TYPE_EXTENSION == type && plugininstalled != PluginDescription.PLUGIN_INSTALLED_HAS_INSTALLED ){
                    
                    if( isPluginInstalled(pkgname) ){
                        
                        // Matches by package name, so every row sharing that name gets
                        // apkinstalled 1, not only the current one.
                        updateInstalledStatus(pkgname, PluginDescription.PLUGIN_INSTALLED_HAS_INSTALLED);
                    }
                }
                
                cursor.moveToNext();
            }
            
            cursor.close();
        }            
    }
    
    public void verifyAllUnUpdatedPlugin() {
        if(DEBUG){
            Log.d(TAG, " Goes into verifyAllUnUpdatedPlugin ==>");
        }
        
        // Runs first, so the install flags are current before isValid reads them below.
        checkAllPluginConsistency();
        
        final String whereClause = "updatestate = 0";
        Cursor cursor = mPluginDBWrapper.queryPluginInstalled(whereClause);
        if(null != cursor) {

            // Rebuilt on each run, so it reflects only the current staged rows.
            mUnUpdatedPluginDescriptionList.clear();
            cursor.moveToFirst();
            
            while(!cursor.isAfterLast()) {
                PluginDescription plugindescription = new PluginDescription(cursor);
                // Only failing rows are kept, and a single failing row prevents the promotion
                // below.
                if(!plugindescription.isValid()){
                    mUnUpdatedPluginDescriptionList.add(plugindescription);
                }
                cursor.moveToNext();
            }
            
            cursor.close();
            
            if(cursor.getCount() == 0){
                if(DEBUG){
                    Log.d(TAG, "no item need update,just quit");
                }
                cursor.close();
                return;
            }
            
            if(mUnUpdatedPluginDescriptionList.isEmpty()) {
                
                //delete all existed plugin
                String whereClauseNew = "updatestate = 1";
                // The delete must come before the update; in the other order the just-promoted
                // rows would match "updatestate = 1" and be deleted too.
                mPluginDBWrapper.deletePluginBySelection(whereClauseNew);
                
                //make this valid
                whereClauseNew = "updatestate = 0";
                ContentValues values = new ContentValues();
                values.put("updatestate", PluginDescription.PLUGIN_UPDATE_HAS_UPDATED);
                mPluginDBWrapper.updatePluginBySelection(whereClauseNew, values);
                
                if(DEBUG){
                    Log.d(TAG, "update all un-updated plug in,that's means we will use new updated plugin now !!!");
                }
            }
            
        }
    }
    
    
    
    /**
     * Updates every row whose packagename matches, after the wrapper quotes the name.
     */
    public void updateInstalledStatus(String pkgname, int installstatus) {
        
        ContentValues values = new ContentValues();
        
        values.put("apkinstalled", installstatus);
        
        mPluginDBWrapper.updatePluginByPkgName(pkgname, values);
    }
    
    
    /**
     * Rebuilds the cache from active rows (updatestate 1) and sorts it with compareTo, by level
     * and then by order.
     */
    public void createPluginDescriptionArray() {
        
        if(!mPluginDescriptionList.isEmpty()){
            
            mPluginDescriptionList.clear();
        }
        
        String selection = "updatestate = 1";
        Cursor cursor = mPluginDBWrapper.queryPluginInstalled(selection);
        
        if(cursor != null) {
            
            cursor.moveToFirst();
            
            while(!cursor.isAfterLast()) {
                
                PluginDescription plugdes = new PluginDescription(cursor);
                
                mPluginDescriptionList.add(plugdes);
                
                cursor.moveToNext();
            }
            cursor.close();
            
            Collections.sort(mPluginDescriptionList);
            
        }
    }
    
    /**
     * Returns the cached list itself, so a later createPluginDescriptionArray call changes what
     * callers hold.
     */
    public ArrayList<PluginDescription> getPluginDescriptionList(){
        
        return mPluginDescriptionList;
    }
    
    /**
     * After an app version change, which needUpdatePluginDescriptionList reports only once per
     * change, the table is emptied and the default rows are inserted. If no active rows load, the
     * defaults are inserted again and the list is reloaded once. Either way the defaults show up
     * only if the queued values set updatestate to 1.
     */
    public ArrayList<PluginDescription> getNewPluginDescriptionList(){
        
        /** check if cache is invalid*/
        if(PluginUtils.needUpdatePluginDescriptionList(mContext)){
            
            mPluginDBWrapper.deleteAllPlugin();
            
            createDefaultTabConfig();
        }

        
        createPluginDescriptionArray();
        
        if(mPluginDescriptionList.isEmpty()){
            
            createDefaultTabConfig();
            createPluginDescriptionArray();
        }
        return mPluginDescriptionList;
   }
   //internal plugin
   private void createDefaultTabConfig() {
        
       // Inserts the queued values in queue order; with an empty queue nothing is inserted.
       for (int i = 0; i < mContentValues.size(); i++) {
           
           mPluginDBWrapper.insertPlugin(mContentValues.get(i));
       }
       
    }
   
   /**
    * Must be called before getNewPluginDescriptionList for defaults to exist; the ContentValues
    * object is stored by reference.
    */
   public void addTabValue(ContentValues value){
       
       mContentValues.add(value);
   }
   
   /**
    * Clears only the queue; rows already inserted stay in the table.
    */
   public void ClearTabValues() {
       
       mContentValues.clear();
   }
}

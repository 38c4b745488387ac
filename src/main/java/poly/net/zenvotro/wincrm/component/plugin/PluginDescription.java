/*
 * Holds one plugin tab's metadata, filled either from an id plus setters or straight from a cursor
 * row of the plugin table. It orders itself by page level and then page order, so lists of it can
 * be sorted with Collections.sort. isValid decides whether a staged record may be shown, using its
 * type, activity, install flag and state. The integer constants give the encodings stored in the
 * type, state, apkinstalled and updatestate columns.
 */
package poly.net.zenvotro.wincrm.component.plugin;

import android.database.Cursor;

public class PluginDescription implements Comparable<PluginDescription> {

    public static final boolean DEBUG = false;
    
    public static final String TAG = PluginDescription.class.getSimpleName();
    
    /**
     * Stored in the type column; isValid and PluginManager compare against these values.
     */
    public static final int PLUGIN_TYPE_INTERNAL = 0;
    public static final int PLUGIN_TYPE_EXTENSION = 1;
    
    /**
     * Values for the state column; isValid accepts only states at or below PLUGIN_STATE_SHOW.
     */
    public static final int PLUGIN_STATE_SHOW = 1;
    public static final int PLUGIN_STATE_HIDE = 2;
    public static final int PLUGIN_STATE_DELETE = 3;
    
    /**
     * Values for apkinstalled: PluginManager writes NOT_INSTALL when an archive is downloaded and
     * HAS_INSTALLED once the package is found on the device.
     */
    public static final int PLUGIN_INSTALLED_NOT_INSTALL = 0;
    public static final int PLUGIN_INSTALLED_HAS_INSTALLED = 1;
    public static final int PLUGIN_INSTALLED_DELETE_BY_MYSELF = 2;
    
    public static final int PLUGIN_INSTALLED_DELETE_BY_OTHER = 2;
    
    /**
     * Values for updatestate: rows at 0 are staged downloads, and rows at 1 are the ones
     * createPluginDescriptionArray loads.
     */
    public static final int PLUGIN_UPDATE_NOT_UPDATE = 0;
    public static final int PLUGIN_UPDATE_HAS_UPDATED = 1;

    
    private String mTitle;
    private String mDescription;
    private String mIconPath;
    private int mIconResId;
    private int mType;
    private int mLevel;
    private int mOrder;
    private String mActivityName;
    private String mPackageName;
    private int mStates;
    /**
     * Final, so only the constructors set it; mInstalled and mApkPath have no setters either and
     * are filled only by the cursor constructor.
     */
    private final int mPluginid;
    private int mInstalled;
    private String mApkPath;
    
    public PluginDescription(int pluginid){
        mPluginid = pluginid;
    }
    
    /**
     * The cursor must be positioned on a row, and columns are looked up by name, so the query must
     * return every column read here.
     */
    public PluginDescription(Cursor cursor) {
        
        mPluginid = cursor.getInt(cursor.getColumnIndex("pluginid"));
        mPackageName = cursor.getString(cursor.getColumnIndex("packagename"));
        mActivityName = cursor.getString(cursor.getColumnIndex("activity"));
        mApkPath = cursor.getString(cursor.getColumnIndex("apkfullpath"));
        mLevel = cursor.getInt(cursor.getColumnIndex("pagelevel"));
        mOrder = cursor.getInt(cursor.getColumnIndex("pageorder"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
        mInstalled = cursor.getInt(cursor.getColumnIndex("apkinstalled"));
        mStates = cursor.getInt(cursor.getColumnIndex("state"));
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mIconResId = cursor.getInt(cursor.getColumnIndex("iconid"));
        mDescription = cursor.getString(cursor.getColumnIndex("description"));
        mIconPath = cursor.getString(cursor.getColumnIndex("icon"));
    }   
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public void setDescription(String description) {
        mDescription = description;
    }
    
    public void setType(int type) {
        mType = type;
    }
    
   public void setLevel(int level) {
       mLevel = level;
        
    }
    
   public void setOrder(int order) {
       mOrder = order;
    }
    
  public void setIconId(int iconid) {
      mIconResId = iconid;
    }
    
  public void setIconPath(String iconpath) {
      mIconPath = iconpath;
    }
   
  public void setPackageName(String componentname) {
      mPackageName = componentname;
    }
  
  /**
   * mPackageName must be set before this call, because it is passed to contains. The package is
   * prefixed only when the name lacks it: package com.a with ".Main" gives "com.a.Main", while
   * "com.a.Main" is kept as it is.
   */
  public void setActiviyName(String activityname) {
      if(!activityname.contains(mPackageName)) {
          mActivityName = mPackageName + activityname;
      }else{
          mActivityName = activityname;
      }
    }
  
  public void setState(int state) {
      mStates = state;
   }
  /**
   * Worked cases: an internal plugin (type 0) with an activity and state 1 returns true. An
   * extension (type 1) with id 5, apkinstalled 1 and state 1 returns true, but the same extension
   * with apkinstalled 0 or state 2 returns false. Any type above 0 with pluginid 1 fails the
   * second test.
   */
  public boolean isValid(){
    
      boolean result = false;
      
      // internal plugins need an activity; extension plugins (other than id 1) must be installed
      if( (PLUGIN_TYPE_INTERNAL != mType || null != mActivityName)
              && (mType <= PLUGIN_TYPE_INTERNAL || (1 != mPluginid && PLUGIN_INSTALLED_HAS_INSTALLED == mInstalled))
              ){
          // State 0 also passes, since the test is only "at most SHOW".
          if(mStates <= PLUGIN_STATE_SHOW){
              result = true;
          }
      }
  return result;
  }
    public String getTitle() {
        return mTitle;
    }
    
    public int getLevel() {
        return mLevel;
    }
    
   public int getOrder() {
        return mOrder;
    }
    
   public int getType() {
       return mType;
    }
    
  public String getPackageName() {
      return mPackageName;
    }
  
  public String getActivityName() {
      return mActivityName;
    }
  
  public int getState() {
      return mStates;
   }
  
  public String getDescription() {
      return mDescription;        
  }
  
  public int getIconId() {
      return mIconResId;         
  }
  
  public String getIconPath() {
      return mIconPath;           
  }
  
  public int getPluginId(){
      return mPluginid;
  }
  
  public int getInstalled(){
      return mInstalled;
  }
  
  public String getApkPath(){
      return mApkPath;
  }
    /**
     * Sorts ascending by level, then by order: (level 1, order 5) comes before (level 2, order 0),
     * (1, 3) comes before (1, 4), and equal pairs return 0.
     */
    @Override
    public int compareTo(PluginDescription another) {
        
        // This initial value is always overwritten by one of the branches below.
        int result = -1;
        
        if(mLevel < another.mLevel) {
            
            result = -1;
            
        }else if(mLevel > another.mLevel) {
            
            result = 1;
            
        }else {
            
            if(mOrder < another.mOrder){
                result = -1;
            }else if(mOrder > another.mOrder){
                result = 1;
            }else{
                result = 0;
            }
        }
        
        return result;
    }
}

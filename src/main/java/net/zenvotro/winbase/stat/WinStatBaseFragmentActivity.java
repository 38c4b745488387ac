/*
 * A FragmentActivity base that times each visible period as a page-view statistics event,
 * registers itself with a shared activity tracker, and detects returns from the background.
 * onPause samples whether this app's task is on top and stamps the end time, storing the event
 * only if a page id was set. onResume stamps the start time and compares that sample with fresh
 * ones to choose a callback. Subclasses also get fragment replacement, per-class logging and view
 * helpers.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinStatBaseFragmentActivity extends FragmentActivity {
    private final static String TAG = WinStatBaseFragmentActivity.class.getSimpleName();

    /**
     * Reused for every resume/pause cycle: the page id and extras stay set, and only the start and
     * end times change.
     */
    private WinStatEvent mEvent;

    private WinLog mLogWrapper;
    
    private Runnable mUserSwitched;
    
    private Runnable mCoverAppExited;
    
    /**
     * Set only by setPageId with a usable id; while false, onViewHide stores nothing.
     */
    private boolean mSetPageIdCalled = false;
    
    /**
     * Whether this app was on top at the last pause; starting true keeps the first onResume from
     * running either callback.
     */
    private boolean mAppIsRunningWhenPause = true;
    
    private boolean mAppIsRunningWhenResume = true;
    
    /**
     * Value of mAppIsRunningWhenResume from the previous onResume.
     */
    private boolean mAppIsRunningWhenResumePre = true;

    /**
     * Add run back top application call back
     * @param userSwitched called in onResume if the app was left and has come back to the top
     * @param coverAppExited called in onResume if the app was left and another app is still on top
     */
    protected void addOnBackToTop(Runnable userSwitched, Runnable coverAppExited)
    {
    	mUserSwitched = userSwitched;
    	
    	mCoverAppExited = coverAppExited;
    }
    
    /**
     * Asks ActivityManager for the single most recent task and compares its top activity's package
     * with this app's package.
     */
    @SuppressWarnings("deprecation")
	public boolean appIsRunning(Context context) {   
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo topTaskinfo = list.get(0);
        String pckName = topTaskinfo.topActivity.getPackageName();

        if(context.getPackageName().equals(pckName))
            return true;   
        return false;   
    }
    
    /**
     * Builds the fragment through its no-argument constructor and adds arg when it is non-null;
     * instantiation or access failures are only logged.
     */
    protected void replace(int id, Class<?> cls, Bundle arg)
    {
    	try {
    		Fragment f = (Fragment) cls.newInstance();
    		if ( arg != null ) {
    			f.setArguments(arg);
    		}
    		
    		// With id 0 the fragment is built but never committed; commitAllowingStateLoss lets
    		// the swap happen even after state was saved.
    		if ( id != 0 ) {
    			getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0).replace(id, f).commitAllowingStateLoss();
    		}
    	} catch (java.lang.InstantiationException e) {
    		WinLog.e(TAG, e.getMessage());
    	} catch (java.lang.IllegalAccessException e){
    		WinLog.e(TAG, e.getMessage());
    	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Logger and event exist before super.onCreate; the activity then joins the tracker that
     * onDestroy leaves and exitAPP uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mLogWrapper = new WinLog();
        mEvent = new WinStatEvent(1);
        super.onCreate(savedInstanceState);
        addActivity(this);
    }

    private void addActivity(Activity act) {
        WinStatBaseActivityManager.addActivity(act);
    }

    private void removeActivity(Activity act) {
        WinStatBaseActivityManager.removeActivity(act);
    }

    public void exitAPP() {
        WinStatBaseActivityManager.exitAPP();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Example: the user leaves, so onPause finds another package on top and stores false. On
     * return, if this app is on top now and was also on top at the previous resume, mUserSwitched
     * runs; if another package is still on top, mCoverAppExited runs.
     */
    @Override
    protected void onResume() {    	
    	mAppIsRunningWhenResumePre = mAppIsRunningWhenResume;
    	
    	mAppIsRunningWhenResume = appIsRunning(this);
 
        super.onResume();
        
        onViewShow();
        
        if ( !mAppIsRunningWhenPause ) {
        	if ( mAppIsRunningWhenResume && mUserSwitched != null ) {
        		if ( mAppIsRunningWhenResumePre ) {
        			// capture home key press.
        			mUserSwitched.run();
        		}
        	}
        	
        	if ( !mAppIsRunningWhenResume && mCoverAppExited != null ) {
        		mCoverAppExited.run();
        	}
        }
    }

	/**
	 * Exceptions from launching are caught and dropped, so callers continue as if the call
	 * returned normally.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			
		}
	}

	@Override
    protected void onPause() {
    	// Sampled before super.onPause so the next onResume knows whether the app was still on top
    	// when this activity lost focus.
    	mAppIsRunningWhenPause = appIsRunning(this);
    	
        super.onPause();
        
        onViewHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    private void onViewShow() {
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    /**
     * The end time is stamped on every pause, but the event reaches the database only after a page
     * id was set.
     */
    private void onViewHide() {
        mEvent.setEventEndTime(System.currentTimeMillis());
        if ( mSetPageIdCalled ) {
        	WinStatUtils.AddViewEvent(this, mEvent);
        }
    }

    protected String getLogTag(){
        return getClass().getSimpleName();
    }

    @Deprecated
    protected void setPageId(int id){
        mSetPageIdCalled = true;
        mEvent.setObjId(String.valueOf(id));
    }

    /**
     * A null or empty id clears the flag, so no view event is stored until a non-empty id is
     * given.
     */
    protected void setPageId(String id) {
    	if (!TextUtils.isEmpty(id))
    		mSetPageIdCalled = true;
        else
    		mSetPageIdCalled = false;
    	
    	mEvent.setObjId(id);
    }
    
    protected void setPageExtras(JSONObject extras) {
    	mEvent.setExtras(extras.toString());
    }

    protected void setPageDesp(String desp){
        mEvent.setDescription(desp);
    }

    protected void setPageTc(String tc){
        mEvent.setTc(tc);
    }

    protected void setPagePtc(String ptc){
        mEvent.setPtc(ptc);
    }

    /**
     * Goes through setPageId(String), so a null or empty pageid disables recording even though tc
     * and ptc are set.
     */
    protected void setPageInfo(String pageid, String tc, String ptc){
        setPageId(pageid);
        setPageTc(tc);
        setPagePtc(ptc);
    }

    protected void setPageInfo(String pageId, String tc, String ptc, String desp){
        setPageId(pageId);
        setPageTc(tc);
        setPagePtc(ptc);
        setPageDesp(desp);
    }

    protected void enableLog(){
        mLogWrapper.enableLog(true);
    }

    protected void disableLog(){
        mLogWrapper.enableLog(false);
    }
    
    /**
     * Logging helpers tag messages with the runtime subclass name and all go through mLogWrapper,
     * the object that enableLog and disableLog configure.
     */
    protected void LOGD(String msg){
        mLogWrapper.LOG_D(getClass().getSimpleName(), msg);
    }

    protected void LOGD(String msg, Throwable throwable){
        mLogWrapper.LOG_D(getClass().getSimpleName(), msg, throwable);
    }

    protected void LOGV(String msg){
        mLogWrapper.LOG_V(getClass().getSimpleName(), msg);
    }

    protected void LOGV(String msg, Throwable throwable){
        mLogWrapper.LOG_V(getClass().getSimpleName(), msg, throwable);
    }

    protected void LOGI(String msg){
        mLogWrapper.LOG_I(getClass().getSimpleName(), msg);
    }

    protected void LOGI(String msg, Throwable throwable){
        mLogWrapper.LOG_I(getClass().getSimpleName(), msg, throwable);
    }

    protected void LOGW(String msg){
        mLogWrapper.LOG_W(getClass().getSimpleName(), msg);
    }

    protected void LOGW(String msg, Throwable throwable){
        mLogWrapper.LOG_W(getClass().getSimpleName(), msg, throwable);
    }

    protected void LOGE(String msg){
        mLogWrapper.LOG_E(getClass().getSimpleName(), msg);
    }

    protected void LOGE(String msg, Throwable throwable){
        mLogWrapper.LOG_E(getClass().getSimpleName(), msg, throwable);
    }

    /**
     * View helpers call findViewById directly, so the view must exist in the current layout;
     * getViewText and setText also need a TextView.
     */
    protected void setOnClickListener(int viewid, View.OnClickListener listener){
        findViewById(viewid).setOnClickListener(listener);
    }

    protected void enable(int viewid){
        findViewById(viewid).setEnabled(true);
    }

    protected void disable(int viewid){
        findViewById(viewid).setEnabled(false);
    }

    protected String getViewText(int textViewId){
        TextView tv = (TextView)findViewById(textViewId);
        return tv.getText().toString();
    }

    protected void setText(int textViewId, String text){
        TextView tv = (TextView)findViewById(textViewId);
        tv.setText(text);
    }

    protected void setText(int textViewId, int resStringId){
        setText(textViewId, getString(resStringId));
    }

    protected void setViewVisibility(int viewId, int visibility){
        findViewById(viewId).setVisibility(visibility);
    }
}

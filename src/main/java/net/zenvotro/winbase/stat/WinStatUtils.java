/*
 * Static entry points that build statistics events for views, clicks, downloads, errors and
 * crashes and pass them to the shared WinStatDBOperator obtained with the application context.
 * Most are gated by reportUserAction, which returns true, so they always record. Every click
 * overload funnels into addClickEvent, and the int error variants into the private AddErrorEvent,
 * which can also save logs to a file. Crash capture setup is forwarded here too.
 */
package net.zenvotro.winbase.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.winbase.crashcapture.CrashCapture;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.winlog.LogFileHelper;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinStatUtils {
    private static final String TAG = "WinStatUtils";

    /**
     * Always true, so every check on it passes.
     */
    public static boolean reportUserAction(){
        return true;
    }

    /**
     * Called from the base activity's onViewHide with its reused page event; the application
     * context is what reaches the database operator.
     */
    public static void AddViewEvent(Context context, WinStatEvent viewEvent){
        if(reportUserAction()){
            WinLog.D(TAG, "add view event to db for page id: "+viewEvent.getObjId()+
            		" desp is: " + viewEvent.getDescription());
            WinStatDBOperator.getInstance(context.getApplicationContext()).addStatEvent(viewEvent);
        }
    }

    public static void AddClickEvent(Context context, int objid){
        AddClickEvent(context, String.valueOf(objid));
    }
    
    public static void AddFileDownloadedEvent(Context context, String filePath) {
        if(reportUserAction()){
            WinLog.D(TAG, "add download event to db for file: "+filePath);
            // The id is fixed: "FC-DL-" followed by 5, the same number given to the event
            // constructor; only the start time and the description, the file path, vary.
            String objid = "FC-DL-" + String.valueOf(5) ;
            WinStatEvent clickEvent = new WinStatEvent(objid, 5);
            long curTime = System.currentTimeMillis();
            clickEvent.setEventStartTime(curTime);
            clickEvent.setDescription(filePath);
            WinStatDBOperator.getInstance(context.getApplicationContext()).addStatEvent(clickEvent);
        }
    }
    
    /**
     * Chain: an int id becomes a String id, then a null description, then addClickEvent with null
     * extras.
     */
    public static void AddClickEvent(Context context, String objid){
        AddClickEvent(context, objid, null);
    }
    
    public static void addClickEvent(Context context, String objid, String desp, JSONObject extras){
        if(reportUserAction()){
            WinLog.D(TAG, "add click event to db for event id: "+objid+" event description is: "+desp);
            WinStatEvent clickEvent = new WinStatEvent(objid, 2);
            // A null description or null extras leaves that field unset on the event.
            if ( desp != null ) {
                clickEvent.setDescription(desp);
            }
            
            if(extras != null){
                clickEvent.setExtras(extras.toString());
            }
            long curTime = System.currentTimeMillis();
            clickEvent.setEventStartTime(curTime);
            WinStatDBOperator.getInstance(context.getApplicationContext()).addStatEvent(clickEvent);
        }
    }

    public static void AddClickEvent(Context context, int objid, String desp){
        AddClickEvent(context, String.valueOf(objid), desp);
    }
    
    public static void AddClickEvent(Context context, String objid, String desp){
        addClickEvent(context, objid, desp, null);
    }
    
    /**
     * Both public int variants share the private method and differ only in the log-capture flag.
     */
    public static void AddErrorEvent(Context context, int objid){
        if(reportUserAction()){
            WinLog.D(TAG, "add view event to db for error id: "+objid);
            AddErrorEvent(context, objid, false);
        }
    }

    public static void AddErrorEventWithLog(Context context, int objid) {
        if (reportUserAction()){
            WinLog.D(TAG, "add view event to db for error id: "+objid);
            AddErrorEvent(context, objid, true);
        }
    }

    /**
     * The same curTime stamps the event and is passed to saveLogToFile, so the saved log and the
     * event share one timestamp.
     */
    private static void AddErrorEvent(Context context, int objid, boolean capturelog){
        WinStatErrorEvent errorEvent = new WinStatErrorEvent(context, String.valueOf(objid));
        long curTime = System.currentTimeMillis();
        errorEvent.setEventStartTime(curTime);
        WinStatDBOperator.getInstance(context.getApplicationContext()).addErrorEvent(errorEvent);
        if (capturelog) {
            LogFileHelper.getInstance().saveLogToFile(curTime);
        }
    }
    
    /**
     * Add new error event
     */
    public static void AddErrorEvent(Context context, WinStatErrorEvent errorEvent){
        // Events with a null or empty id are dropped without writing.
        if(reportUserAction() && !TextUtils.isEmpty(errorEvent.getObjId())){
        	WinStatDBOperator.getInstance(context.getApplicationContext()).addErrorEvent(errorEvent);
        }
    }

    /**
     * Not gated by reportUserAction; occurTime comes from the caller rather than the current
     * clock.
     */
    public static void AddCrashEvent(Context context, String txt, long occurTime) {
        WinStatCrashEvent crashEvent = new WinStatCrashEvent(context, txt, occurTime);
        WinStatDBOperator.getInstance(context.getApplicationContext()).addCrashEvent(crashEvent);
    }

    /**
     * initCrashCapture with the save directory runs before enableCapture.
     */
    public static void enableCrashCapture(Context context, File savedir) {
        CrashCapture exceptionHandler = CrashCapture.getInstance(context);
        exceptionHandler.initCrashCapture(savedir);
        exceptionHandler.enableCapture();
    }

}

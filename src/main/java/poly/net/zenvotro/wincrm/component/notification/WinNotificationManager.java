package poly.net.zenvotro.wincrm.component.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Vector;

import poly.net.zenvotro.wincrm.R;

/**
 * use this class to create notification to inform user.
 */
public class WinNotificationManager {

    /**
     * Single shared instance. The Context of the first getInstance call is kept for its lifetime,
     * and later Context arguments are ignored.
     */
    private static WinNotificationManager sManager;

    private static final String TAG = WinNotificationManager.class.getSimpleName();
    /**
     * Static counter that starts at the launcher icon's resource id. It is the request code of the
     * PendingIntents built by the create methods and the id of the next shown notification.
     * showNotifiaction raises it by one.
     */
    private static int mBaseId = R.drawable.ic_launcher;

    private NotificationManager mNotificationManager;

    private Context mContext;

    private Vector<Integer> mIds = new Vector<Integer>();

    private WinNotificationManager(Context context) {
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
    }

    public static WinNotificationManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new WinNotificationManager(context);
        }
        return sManager;
    }

    /**
     * create new Notification
     * 
     * @param resIconId the res id of the icon
     * @param showTitle the title which is showed in the Notification bar
     * @param timeDelay the delay time since current 
     * @param contentTitle the title which is showed in the Notification info
     * @param contentText the content which is showed in the Notification info
     * @param startIntent the Intent which tells process will jump to another activity when
     *                    current notification is selected.
     * @param flags the flag of current Notification
     * @param defaults the defaults added to current Notification
     * @return a Notification object.
     */
    public Notification createNotification(int resIconId, String showTitle, long timeDelay,
            String contentTitle, String contentText, Intent startIntent, int flags, int defaults) {
        // these parameters should be valid
        if (resIconId == 0 || showTitle == null) {
            // Returns null here, so callers must check the result before showing it.
            Log.w(TAG, "valid parameters, fail to create new Notification");
            return null;
        }
        
        Log.d(TAG, "create notification in: " + Build.VERSION.SDK_INT + " version");
        Notification notification = new Notification(resIconId, showTitle,
                System.currentTimeMillis() + timeDelay);
        notification.icon = resIconId;
        notification.defaults |= defaults;
        // -1 is Notification.STREAM_DEFAULT.
        notification.audioStreamType = -1;
        notification.flags = flags;
        // Without both a title and a text, no PendingIntent is attached.
        if (contentTitle != null && contentText != null) {
            // FLAG_UPDATE_CURRENT is used with the same request code. A second notification built
            // before mBaseId changes rewrites the extras of the first one's PendingIntent, so both
            // open with the latest extras.
            PendingIntent pi = PendingIntent.getActivity(mContext, mBaseId,
                    startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(mContext, contentTitle, contentText, pi);  
        }
     
        return notification;
    }
    
    public Notification createBroadcastNotification(int resIconId, String showTitle, long timeDelay,
            String contentTitle, String contentText, Intent startIntent, int flags, int defaults) {
        // these parameters should be valid
        if (resIconId == 0 || showTitle == null) {
            Log.w(TAG, "valid parameters, fail to create new Notification");
            return null;
        }
        
        Log.d(TAG, "create notification in: " + Build.VERSION.SDK_INT + " version");
        Notification notification = new Notification(resIconId, showTitle,
                System.currentTimeMillis() + timeDelay);
        notification.icon = resIconId;
        notification.defaults |= defaults;
        notification.audioStreamType = -1;
        notification.flags = flags;
        if (contentTitle != null && contentText != null) {
            // Tapping sends startIntent as a broadcast instead of starting an activity.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, mBaseId,
                    startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(mContext, contentTitle, contentText, pi);  
        }
     
        return notification;
    }
    
    public Notification createNotification(int resIconId, String showTitle, long timeDelay,
            String contentTitle, String contentText, Intent startIntent, int flags) {
        return createNotification(resIconId, showTitle, timeDelay, contentTitle, 
                contentText, startIntent, flags, 
                Notification.DEFAULT_VIBRATE);
    }
    
    public Notification createAlertNotification(int resIconId, String showTitle, 
            long timeDelay, RemoteViews smallContentView, RemoteViews bigContentView, 
            PendingIntent pendingIntent, int flags, int defaults) {
        // these parameters should be valid
        if (resIconId == 0 || showTitle == null) {
            Log.w(TAG, "valid parameters, fail to create new Notification");
            return null;
        }
        
        Log.d(TAG, "create notification in: " + Build.VERSION.SDK_INT + " version");
        Notification notification = new Notification(resIconId, showTitle,
                System.currentTimeMillis() + timeDelay);
        notification.icon = resIconId;
        notification.defaults |= defaults;
        notification.audioStreamType = -1;
        notification.flags = flags;
        
        // Without a small view, pendingIntent and both views are ignored.
        if (smallContentView != null) {
            notification.contentIntent = pendingIntent; 
            notification.contentView = smallContentView;
            if (Build.VERSION.SDK_INT >= 16) {
                // bigContentView exists only from API 16.
                notification.bigContentView = bigContentView;
            }
        }
     
        return notification;
    }
    
    @SuppressLint("NewApi")
    public Notification createNotification(int resIconId, String showTitle, long timeDelay,
            String contentTitle, String contentText, Class<?> cls, Bundle bundle) {
        // these parameters should be valid
        if (resIconId == 0 || showTitle == null) {
            Log.w(TAG, "valid parameters, fail to create new Notification");
            return null;
        }
        
        Log.d(TAG, "create notification in: " + Build.VERSION.SDK_INT + " version");
        Notification notification = null;
        // Notification.Builder.build() needs API 16, so older versions use the constructor. Sound
        // as the default and auto-cancel are fixed on both paths, whatever the caller wants.
        if (Build.VERSION.SDK_INT < 16) {
            notification = new Notification(resIconId, showTitle,
                    System.currentTimeMillis() + timeDelay);
            notification.icon = resIconId;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = -1;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (contentTitle != null && contentText != null) {
                Intent notificationIntent;
                if (cls != null && cls.getName() != null) {
                    notificationIntent = new Intent(mContext, cls);
                    if (bundle != null) {
                        notificationIntent.putExtras(bundle);
                    }
                } else {
                    notificationIntent = new Intent();
                }
                
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // mBaseId is the request code, so each shown notification keeps its own
                // PendingIntent and bundle.
                PendingIntent pi = PendingIntent.getActivity(mContext, mBaseId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(mContext, contentTitle, contentText, pi);  
            }
        } else {
            // API 16 and above use the builder
            Notification.Builder nbd = new Notification.Builder(mContext);
            nbd.setSmallIcon(resIconId);
            nbd.setDefaults(Notification.DEFAULT_SOUND);
            nbd.setAutoCancel(true);
            nbd.setTicker(showTitle);
            nbd.setWhen(System.currentTimeMillis() + timeDelay);
            nbd.setContentTitle(contentTitle);
            nbd.setContentText(contentText);
            
            // Without a class no content intent is set, unlike the older path, which attaches an
            // empty Intent.
            if (cls != null && cls.getName() != null) {
                Intent notificationIntent = new Intent(mContext, cls);
                if (bundle != null) {
                    notificationIntent.putExtras(bundle);
                }
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pIntent = PendingIntent.getActivity(mContext, mBaseId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nbd.setContentIntent(pIntent);
            }
            notification = nbd.build();
        }
     
        return notification;
    }
    
    /**
     * use this method to show the Notification specified.
     * @param notification which will be showed.
     * @return notification id.
     */
    public int showNotifiaction(Notification notification) {
        // Post-increment: the first call uses mBaseId itself, the next uses mBaseId + 1, and so
        // on.
        int id = mBaseId++;
        mNotificationManager.notify(id, notification);
        mIds.add(id);
        return id;
    }
    
    /**
     * use the method to clear the Notification specified by id.
     * @param id the id of Notification which is specified.
     */
    public void clearNotification (int id) {
        // Only ids returned by showNotifiaction are cancelled; other ids are ignored.
        if (mIds.contains(id)) {
            mNotificationManager.cancel(id);
            // Removes by index. mIds.remove(id) with an int argument would also take id as an
            // index.
            mIds.remove(mIds.indexOf(id));
        }
    }
    
    /**
     * use the method to clear all of the notification which have been add.
     */
    public void clearAllNotifiaction() {
        // cancelAll removes every notification of this app, including ones not posted through this
        // class.
        mNotificationManager.cancelAll();
        mIds.clear();
    }
    
}

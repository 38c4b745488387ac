/*
 * Builds system notifications with the support-library builder, posts them through the platform
 * NotificationManager, and records posted ids so they can be cancelled later. One instance is
 * shared process-wide. A static counter supplies both auto-assigned notification ids and
 * PendingIntent request codes. A notification posted with FLAG_NO_CLEAR is remembered as the
 * static notification; updateStaticNotification later reposts it under the same id with only
 * FLAG_AUTO_CANCEL, so it becomes dismissible. showStaticNotification posts nothing itself: it
 * reads the newest matching action item from the database and hands it to registered action
 * processors.
 */
package net.zenvotro.winbase.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.Vector;

import net.zenvotro.winbase.action.ActionHolder;
import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * <P>Title: Notification管理类</P>
 */
public class WinNotificationManager {

    private static final String TAG = WinNotificationManager.class.getSimpleName();
    //管理器实例
    private static WinNotificationManager sManager;
    //系统Notification管理器实例
    private NotificationManager mNotificationManager;
    //计数器,用于控制产生唯一Notification Id
    private static int sBaseId = 1;
    //保存产生的Notification Id
    private Vector<Integer> mIds = new Vector<Integer>();
    //保存静态化的Notification
    private static Notification sStaticNotification;
    /**
     * Id of the remembered static notification; zero until a FLAG_NO_CLEAR notification is shown.
     */
    private static int sStaticNotificationId = 0;
    private Context mContext;

    private WinNotificationManager(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * their argument, and the lock stops two threads from both constructing it.
     */
    public static synchronized WinNotificationManager getInstance(Context context){
        if (sManager == null){
            sManager = new WinNotificationManager(context);
        }
        return sManager;
    }

    /**
     * 加入通知
     *
     * @param drawableId 通知中图标的资源id
     * @param tickerText 在状态栏中显示的文字
     * @param when 通知被捕时时间
     * @param contentTitle 通知标题
     * @param contentText 通知内容
     * @param notificationIntent 要启动的activity
     * @param flags  通知标识位
     *
     * @return 返回创建的通知实例，如果参数有误，则返回null
     */
    public Notification createNotification(Bitmap largeIcon, int drawableId, String tickerText, long when, String contentTitle, String contentText, Intent notificationIntent, int flags, int defaults) {

        Notification notification = null;
        // A zero icon id or a null ticker skips building entirely, so null is returned and a
        // warning logged.
        if(drawableId != 0 && tickerText != null) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setLargeIcon(largeIcon).setSmallIcon(drawableId);

            //设置状态栏文字
            builder.setTicker(tickerText);

            builder.setAutoCancel(true).setDefaults(defaults);
            // Title and text are set only together; if either is null, the notification gets
            // neither.
            if(contentTitle != null && contentText != null) {
                //设置下拉列表中的标题
                builder.setContentTitle(contentTitle);

                //设置下拉列表里的详细描述
                builder.setContentText(contentText);
            }

            // The request code is the current sBaseId, which only advances in showNotification.
            // Two notifications created before either is shown therefore share a code, and with
            // FLAG_UPDATE_CURRENT the later intent's extras replace the earlier one's when the
            // intents otherwise match.
            if(notificationIntent != null) {
                //设置点击后要启动的事件
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, sBaseId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            }

            notification = builder.build();

            // Assigning replaces every flag the builder set, including auto-cancel from
            // setAutoCancel, so the caller's value alone decides. For example, 0 leaves a
            // notification that stays after a tap, and FLAG_NO_CLEAR makes showNotification record
            // it as the static notification.
            notification.flags = flags;
        }
        if (notification == null) {
            WinLog.W(TAG, "valid parameters, fail to create new Notification");
        }
        return notification;
    }

    /**
     * Same as the full overload, with vibration as the only default.
     */
    public Notification createNotification(Bitmap largeIcon, int drawableId, String tickerText, long when,
                                           String contentTitle, String contentText, Intent notificationIntent, int flags) {
        // 默认震动
        return createNotification(largeIcon, drawableId, tickerText, when, contentTitle, contentText, notificationIntent, flags, Notification.DEFAULT_VIBRATE) ;
    }

    /**
     *
     * @param drawableId 通知中图标的资源id
     * @param tickerText 在状态栏中显示的文字
     * @param when 通知被捕时时间
     * @param bigContentTitle 标题
     * @param bigText 主要内容
     * @param summaryText 概要内容
     * @param contentTitle 通知标题
     * @param contentText 通知内容
     * @param intent 要启动的activity
     * @param flags  通知标识位
     * @return
     */
    public Notification createAlertNotification(Bitmap largeIcon, int drawableId, String tickerText, long when, String bigContentTitle, String summaryText, String bigText,  String contentTitle, String contentText, PendingIntent intent, int flags, int defaults) {

        Notification notification = null;
        if(drawableId != 0 && tickerText != null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            // The expanded view shows bigContentTitle, summaryText and bigText, while the
            // collapsed view uses contentTitle and contentText; the PendingIntent is attached as
            // given.
            style.setBigContentTitle(bigContentTitle).setSummaryText(summaryText).bigText(bigText);
            notification = new NotificationCompat.Builder(mContext)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(drawableId)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setStyle(style)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setDefaults(defaults)
                    .build();

            // As in the first overload, the caller's flags overwrite those the builder set.
            notification.flags = flags;
        }
        if (notification == null) {
            WinLog.W(TAG, "valid parameters, fail to create new Notification");
        }
        return notification;
    }

    /**
     * 加入通知
     *
     * @param drawableId 通知中图标的资源id
     * @param tickerText 在状态栏中显示的文字
     * @param when 通知被捕时时间
     * @param contentTitle 通知标题
     * @param contentText 通知内容
     * @param nextActivityClazz 点击后要启动的activity
     * @param extra 要带过去的extra，可以为null
     *
     * @return 返回创建的通知实例，如果参数有误，则返回null
     */
    public Notification createNotification(Bitmap largeIcon, int drawableId, String tickerText, long when, String contentTitle, String contentText, Class<?> nextActivityClazz, Bundle extra) {

        Notification notification = null;
        if(drawableId != 0 && tickerText != null) {


            WinLog.D(TAG, "create notification in: " + Build.VERSION.SDK_INT + " version");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setLargeIcon(largeIcon).setSmallIcon(drawableId);

            //设置状态栏文字
            builder.setTicker(tickerText);

            // 设置默认声音
            builder.setDefaults(Notification.DEFAULT_SOUND);

            // 点击后自动清除
            builder.setAutoCancel(true);

            // Without both title and text, no content intent is attached, so tapping launches
            // nothing.
            if(contentTitle != null && contentText != null) {
                //设置下拉列表中的标题
                builder.setContentTitle(contentTitle);

                //设置下拉列表里的详细描述
                builder.setContentText(contentText);

                Intent poData = null;
                // A null class yields an intent with no target component, and extras are attached
                // only when a class is given.
                if (nextActivityClazz != null && nextActivityClazz.getName() != null) {
                    poData = new Intent(mContext, nextActivityClazz);

                    if(extra != null) {
                        poData.putExtras(extra);
                    }

                } else {
                    poData = new Intent();
                }

                // 在新任务中启动
                poData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //点击后要启动的Activity
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, sBaseId, poData, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(contentIntent);
            }

            // Right after building, flags are set to exactly FLAG_AUTO_CANCEL, so notifications
            // from this overload never become the static notification.
            notification = builder.build();

            // 点击后自动清除
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        if (notification == null) {
            WinLog.W(TAG, "valid parameters, fail to create new Notification");
        }
        return notification;
    }

    /**
     * 显示Notification,系统自动产生Id
     *
     * @param n
     * @return 通知Id
     */
    public int showNotification(Notification n) {

        synchronized(this) {

            // The post-increment hands out 1, 2, 3 and so on. Because the counter is also the
            // request code, a PendingIntent created just before this call uses the same number as
            // this id.
            int id = sBaseId++;

            mNotificationManager.notify(id, n);

            //保存Id信息
            mIds.add(id);

            // Only this bit is tested, so FLAG_NO_CLEAR combined with other flags still counts,
            // and it replaces any previously remembered static notification.
            if ((n.flags & Notification.FLAG_NO_CLEAR) != 0) {
                handleStaticNotification(id, n);
            }

            return id;
        }
    }

    /**
     * 显示Notification
     *
     * @param id
     * @param n
     * @return 通知Id
     */
    public int showNotification(int id, Notification n) {
        // Posting with an id already in use replaces that notification, and the contains check
        // keeps the id list free of duplicates. Unlike the other overload, this one takes no lock.
        mNotificationManager.notify(id, n);
        if (!mIds.contains(id)) {
            mIds.add(id);
        }

        if ((n.flags & Notification.FLAG_NO_CLEAR) != 0) {
            handleStaticNotification(id, n);
        }

        return id;
    }


    /**
     * 更新静态化通知栏
     */
    public void updateStaticNotification() {
        // Flags of exactly FLAG_AUTO_CANCEL drop FLAG_NO_CLEAR, so the repost does not re-register
        // it. The remembered fields are not reset, so each later call reposts it again.
        if (sStaticNotification != null) {
            sStaticNotification.flags = Notification.FLAG_AUTO_CANCEL;
            showNotification(sStaticNotificationId, sStaticNotification);
        }
    }

    /**
     * 删除指定通知
     *
     * @param id
     */
    public void clearNotification(int id) {

        // Ids not recorded by showNotification are left alone.
        if (mIds.contains(id)) {
            mNotificationManager.cancel(id);
            // Removing by indexOf avoids handing the int id to Vector.remove(int), which would
            // treat it as a position.
            mIds.remove(mIds.indexOf(id));
        }
    }

    /**
     * 清除所有现存通知
     *
     */
    public void clearAllNotifiaction() {
        // cancelAll cancels every notification this app posted, even ids never recorded. The
        // static fields stay set, so updateStaticNotification can still repost it.
        mNotificationManager.cancelAll();
        mIds.clear();
    }

    /**
     * 显示静态化通知
     */
    public void showStaticNotification() {

        BaseDBOperator dbOperator = BaseDBOperator.getInstance(mContext);
        String selection = "type IN (?,?,?)";
        String[] selectionArgs = new String[] {
                String.valueOf(501),
                String.valueOf(502),
                String.valueOf(503)};
        String groupBy = null;
        String orderBy = "_id DESC";
        String having = null;
        int limit = 0;
        // Rows of type 501, 502 or 503 come back with the newest _id first, and only the first row
        // is used.
        List<ActionItemModel> actionItemModels = dbOperator.getActionItemModels(selection, selectionArgs, groupBy, having, orderBy, limit);
        if (actionItemModels.size() > 0) {
            ActionItemModel actionItemModel = actionItemModels.get(0);
            // Processors are looked up for type 501 whatever type the chosen item has.
            List<Class<?>> processList = ActionHolder.getInstance(mContext).getActionProcessClass(501);
            if (processList != null && processList.size() > 0) {
                for (Class<?> cls : processList) {
                    try {
                        ActionProcess actionProcess = (ActionProcess) cls.newInstance();
                        // The first processor that returns true ends the loop. One that cannot be
                        // instantiated is logged and the next is tried, but other exceptions, such
                        // as a class that is not an ActionProcess, reach the caller.
                        if (true == actionProcess.processAction(actionItemModel.mType, actionItemModel, null)) {
                            break;
                        }
                    } catch (InstantiationException e) {
                        WinLog.e(WinNotificationManager.TAG, e.getMessage());
                    } catch (IllegalAccessException e) {
                    	WinLog.e(WinNotificationManager.TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 处理静态化通知
     *
     * @param id
     * @param n
     */
    private void handleStaticNotification(int id, Notification n) {
        // Only the latest FLAG_NO_CLEAR notification from either showNotification overload is
        // kept.
        sStaticNotification = n;
        sStaticNotificationId = id;
    }
}

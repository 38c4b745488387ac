/*
 * Shows notifications for an app download: a progress notification built on a custom layout while
 * bytes arrive, and a completion notification that opens the downloaded file. Every public method
 * posts its work to the UI handler, so mRemoteViews and mUpdateNotification are only touched on
 * that thread. onStart builds the progress notification, onProgress updates it (building it first
 * if needed), and onDone decides whether to alert. Notification ids are stored through
 * WinBaseShared so a later call can find and clear an earlier notification, and the completion
 * slot is shared with UpgradeThread.
 */
package net.zenvotro.winbase.download.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsThread;

/**
 *
 * Handler notification show.
 *
 */
public class AppUpNtfHandler {

    private final Context mContext;
    /**
     * Large icon for the completion notification.
     */
    private final Bitmap icon ;

    private static AppUpNtfHandler sAppUpgradeHandler;

    private static final String KEY_PROGRESS_NTF_ID = "update_progress_id";

    /**
     * Returns one shared instance; the context and icon from the first call are kept, and
     * arguments given later are ignored.
     */
    public static final AppUpNtfHandler getInstance(Context context, Bitmap icon){
        if (sAppUpgradeHandler == null) {
            sAppUpgradeHandler = new AppUpNtfHandler(context, icon);
        }
        return sAppUpgradeHandler;
    }

    private AppUpNtfHandler(Context context, Bitmap icon) {
        mContext = context;
        this.icon = icon;
    }

    /**
     * Runs on the UI thread via onStart or onProgress. It replaces any earlier progress
     * notification: the id stored under KEY_PROGRESS_NTF_ID is cleared unless it is -1 (none),
     * then the new notification is shown and its id stored.
     */
    private void start() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(mContext.getApplicationInfo().icon);
        builder.setTicker(mContext.getString(WinBaseRes.string.download_app_now()));
        builder.setWhen(System.currentTimeMillis()+ 200);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mRemoteViews = new RemoteViews(mContext.getPackageName(), WinBaseRes.layout.download_progress());
        mRemoteViews.setImageViewResource(WinBaseRes.id.icon(), mContext.getApplicationInfo().icon);
        mRemoteViews.setTextViewText(WinBaseRes.id.progress_txt(), "0%");
        // Starts as an indeterminate bar labelled "0%" until the first onProgress call sets real
        // values.
        mRemoteViews.setProgressBar(WinBaseRes.id.progress(), 100, 0, true);

        if (mRemoteViews != null) {
            builder.setContent(mRemoteViews);
        }

        final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);


        int id = WinBaseShared.getIntShared(mContext, KEY_PROGRESS_NTF_ID);
        if (-1 != id) {
            WinNotificationManager.getInstance(mContext).clearNotification(id);
        }

        mUpdateNotification = builder.build();
        // Assigning the flag replaces all other flags, so the notification goes away when tapped.
        mUpdateNotification.flags = Notification.FLAG_AUTO_CANCEL;
        id = WinNotificationManager.getInstance(mContext).showNotification(mUpdateNotification);
        WinBaseShared.setShared(mContext, KEY_PROGRESS_NTF_ID, id);
    }

    public void onStart() {
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }
    private RemoteViews mRemoteViews;

    private Notification mUpdateNotification;

    public void onProgress(final long bytesTotal, final long bytesCompleted) {

        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Covers progress that arrives before the start posted by onStart has run, or
                // without any onStart call.
                if(mUpdateNotification == null || mRemoteViews == null) {

                    start();
                }

                int id = WinBaseShared.getIntShared(mContext, KEY_PROGRESS_NTF_ID);
                // Update posts only use lights, so the sound and vibration from start are not
                // replayed on every progress step.
                mUpdateNotification.defaults = Notification.DEFAULT_LIGHTS;
                // Multiplies before dividing so integer division does not round to zero, e.g. 512
                // of 2048 bytes gives 51200/2048 = 25, shown as "25%".
                mRemoteViews.setTextViewText(WinBaseRes.id.progress_txt(), 100*bytesCompleted/bytesTotal + "%");
                mRemoteViews.setProgressBar(WinBaseRes.id.progress(), (int) bytesTotal, (int) bytesCompleted, false);
                WinNotificationManager.getInstance(mContext).showNotification(id, mUpdateNotification);

                // Once every byte is in, the progress notification is removed; the completion
                // alert comes from onDone.
                if(bytesTotal == bytesCompleted){
                    WinNotificationManager.getInstance(mContext).clearNotification(id);
                }


            }
        });
    }

    /**
     * Here name is compared with this app's package. For this app, it alerts only when storagePath
     * differs from the saved upgrade path, and saves the new path, so a repeated onDone for the
     * same file stays silent. For other apps, it alerts unless APP_DOWNLOADED_ALERT is "0".
     */
    public void onDone(final String storagePath, final String name) {

        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                // app download
                boolean appAlert = true;
                boolean self = false;
                boolean notify = false;

                String alert = WinProperty.getInstance().getParameter("APP_DOWNLOADED_ALERT");
                if ("0".equals(alert)) {
                    appAlert = false;
                }

                if (mContext.getPackageName().equals(name)) {
                    self = true;
                    String path = DownloadSharedHelper.getUpgradePath(mContext);
                    if (path == null || !storagePath.equals(path)) {
                        DownloadSharedHelper.setUpgradePath(mContext, storagePath);
                        notify = true;
                    }
                } else if (appAlert) {
                    notify = true;
                }

                if (notify) {

                    WinNotificationManager mNoficationManager = WinNotificationManager.getInstance(mContext);
                    Intent intent = FileHelper.getOpenIntent(mContext, storagePath);

                    // With alerts turned off, a self-upgrade still alerts at most once per file:
                    // the alert path remembers the last file alerted and is written below.
                    if (!appAlert) {
                        String path = DownloadSharedHelper.getAlertPath(mContext);
                        if (storagePath.equals(path)) {
                            notify = false;
                        }
                    }

                    if (notify) {

                        // A self-upgrade replaces the notification stored under
                        // UpgradeThread.KEY_UPDATE_NTF_ID, the same slot
                        // UpgradeThread.handleDownloaded uses, so only one upgrade notification is
                        // shown at a time.
                        if (self) {
                            int id = WinBaseShared.getIntShared(mContext, UpgradeThread.KEY_UPDATE_NTF_ID);
                            if (-1 != id) {
                                mNoficationManager.clearNotification(id);
                            }
                        }
                        Notification ntf = mNoficationManager.createNotification(
                                icon,
                                WinBaseRes.drawable.ic_laucher(),
                                mContext.getString(WinBaseRes.string.download_app_ticker()),
                                100,
                                WinBase.getAppnameString(),
                                mContext.getString(WinBaseRes.string.download_app_ticker()),
                                intent, Notification.FLAG_AUTO_CANCEL
                                );

                        int id = mNoficationManager.showNotification(ntf);
                        // Only self-upgrade ids are saved; alerts for other apps are not tracked
                        // and cannot be cleared here.
                        if (self) {
                            WinBaseShared.setShared(mContext, UpgradeThread.KEY_UPDATE_NTF_ID, id);
                        }

                        if (!appAlert) {
                            DownloadSharedHelper.setAlertPath(mContext, storagePath);
                        }
                    }
                }

            }
        });
    }

}

/*
 * On the sync broadcast, asks WinStatEventUploader to send the three kinds of stored events in
 * turn: crash, then error, then statistics.
 */
package net.zenvotro.winbase.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.stat.uploader.WinStatEventUploader;

/**
 * 同步广播 ({@link SyncConstants#getSyncAction()}, 账号保存或选定影院后发出): 上传积存的崩溃(444)、
 * 错误(432)和统计(433)事件, 使用默认上传策略.
 */
public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passed on instead of the receiver's context, which is meant to be used only for the
        // duration of onReceive.
        Context app = context.getApplicationContext();
        WinStatEventUploader.doUpLoader(app, 444, null);
        WinStatEventUploader.doUpLoader(app, 432, null);
        WinStatEventUploader.doUpLoader(app, 433, null);
    }
}

/*
 * Embeds WinScannerActivity inside another activity's view tree through a LocalActivityManager and
 * passes its scan results on to a callback. createView must run first: it starts the embedded
 * activity, returns that activity's decor view, keeps the activity alive after a successful scan,
 * and registers the broadcast receiver. The camera and lifecycle methods then act on the fields
 * that createView set, most of them without null checks. The host activity has to forward its own
 * pause, resume, stop and destroy calls so that the embedded activity follows the same lifecycle.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ScanView {
    private Activity activityParent;
    private View view;
    private LocalActivityManager actMgr;
    private WinScannerActivity scanActivity;
    /**
     * Key under which the embedded activity is started, and under which it is looked up again
     * right after starting.
     */
    private static final String ID = "scan_activity";
    private ScanResultCallback callback;

    /**
     * Receives the result broadcast sent by WinScannerActivity.onSuccess and hands on the decoded
     * text and the JPEG thumbnail bytes; results that arrive before a callback is set are dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(WinScannerActivity.EXTRA_CONTENT);
            byte[] bmp = intent.getByteArrayExtra(WinScannerActivity.EXTRA_BITMAP);
            if (callback != null)
                callback.onSuccess(text, bmp);
        }
    };

    public View createView(Activity parentActivity) {
        activityParent = parentActivity;
        // The manager must be created and moved through create before startActivity, or the
        // embedded activity cannot be started.
        actMgr = new LocalActivityManager(parentActivity, true);
        actMgr.dispatchCreate(new Bundle());

        Intent intent = new Intent(parentActivity, WinScannerActivity.class);
        Window w = actMgr.startActivity(ID, intent);
        view = w.getDecorView();
        scanActivity = (WinScannerActivity) actMgr.getActivity(ID);
        // With finish-on-success turned off, the embedded scanner stops after one result and stays
        // open, and resumeScanning starts the next scan round.
        scanActivity.setFinishOnSuccess(false);

        IntentFilter filter = new IntentFilter(WinScannerActivity.BROADCAST_ACTION);
        // On API 33 and later the receiver has to state whether it is exported; not exporting it
        // matches the sender, which limits the broadcast to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activityParent.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            activityParent.registerReceiver(receiver, filter);

        return view;
    }

    public void setResultCallback(ScanResultCallback callback) {
        this.callback = callback;
    }

    public boolean isTorchOn() {
        return scanActivity != null && scanActivity.isTorchOn();
    }

    /**
     * Changing the torch closes the camera and reopens it with the requested flash state.
     */
    public void setTorch(boolean on) {
        if (scanActivity != null)
            scanActivity.resetCamera(on);
    }

    public void openCamera() {
        scanActivity.initCamera();
    }

    public void closeCamera() {
        scanActivity.closeCamera();
    }

    public boolean isCameraOpen() {
        return scanActivity.isCameraOpen();
    }

    public void resumeScanning() {
        scanActivity.resumeScanning();
    }

    /**
     * Passing isFinishing tells the embedded activity whether the pause is part of a teardown.
     */
    public void onPause() {
        actMgr.dispatchPause(activityParent.isFinishing());
    }

    public void onResume() {
        actMgr.dispatchResume();
    }

    public void onStop() {
        actMgr.dispatchStop();
    }

    /**
     * The receiver is unregistered before the embedded activity is destroyed; if createView never
     * ran, unregisterReceiver throws because the receiver was never registered.
     */
    public void onDestroy() {
        activityParent.unregisterReceiver(receiver);
        actMgr.dispatchDestroy(activityParent.isFinishing());
    }

    public interface ScanResultCallback {
        public void onSuccess(String text, byte[] bmp);
    }
}

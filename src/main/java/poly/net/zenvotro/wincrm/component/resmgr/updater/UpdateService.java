package poly.net.zenvotro.wincrm.component.resmgr.updater;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import poly.net.zenvotro.wincrm.WinCRMApp;

public class UpdateService extends IntentService {

    public static final String TAG = "UpdateService";

    public UpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Handles only the head of the queue. After a run, the next head is started and the method
        // returns. onAllTaskFinished is reached only when the queue is empty. A failed task stays
        // at the head and starts again after its delay. A task that is not ready reschedules itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                
                ResourceUpdater updater = ResourceUpdater.getUpdater(WinCRMApp.getApplication());
                UpdateTask task = updater.getTask();
                if (task != null) {
                    // ready to run
                    if (task.isReadyToRunTask()) {
                        boolean result = task.run();                       
                        task = updater.getTask();
                        if (task != null) {
                            if (result) {
                                task.start();
                            } else {
                                // a failed task is still the head: it runs again after its delay
                                task.startDelayTask();
                            }
                            return;
                        }
                        updater.onAllTaskFinished(result);
                    } else {
                        Log.d(TAG, "not ready to run the task,just wait...");
                        task.start();
                    }
                }
                
            }
        }).start();
    }
}

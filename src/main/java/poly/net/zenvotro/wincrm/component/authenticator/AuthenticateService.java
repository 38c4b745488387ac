/*
 * Gives the Android account framework the binder of one Authenticator, built in onCreate and
 * returned by every onBind call. Binding works because the platform always runs onCreate before
 * onBind. A plain start only logs and returns START_NOT_STICKY, so the system does not recreate
 * the service for it after the process is killed.
 */
package poly.net.zenvotro.wincrm.component.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticateService extends Service {
    private static final String TAG = AuthenticateService.class.getSimpleName();
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, TAG + " started.");
        }
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "service started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, TAG + " stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "getBinder()...  returning the AccountAuthenticator "
                    + "binder for intent " + intent);
        }
        // Every client gets the binder of the same Authenticator, created once per service
        // instance.
        return mAuthenticator.getIBinder();
    }

}

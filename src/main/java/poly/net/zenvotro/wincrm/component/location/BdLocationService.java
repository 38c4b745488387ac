/*
 * Keeps a Baidu LocationClient running for the service's lifetime. It is created and started in
 * onCreate and stopped in onDestroy. Each start command asks for a fresh fix, and every fix
 * received is saved through LocationHelper.
 */
package poly.net.zenvotro.wincrm.component.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Runs the location client while the app runs and stores each fix through LocationHelper, where
 * the cinema screens and FilmService read it.
 */
public class BdLocationService extends Service {

    private LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null fixes are dropped, so the last saved location stays in place.
                if (location != null) {
                    LocationHelper.saveLocation(getApplicationContext(), location);
                }
            }
        });
        mLocationClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
        // START_STICKY has the system restart the service after it is killed, calling
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service only runs when started.
        return null;
    }
}

/*
 * Holds one process-wide Properties table. getInstance creates it on first use, load merges the
 * keys of a class-path resource into it, and getParameter reads them. Loading must happen before
 * any read, since an absent key returns null or the given default.
 */
package net.zenvotro.winbase.property;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The application's settings, read once from a properties file on the class path
 * (WinCRMApp loads "/assets/config.properties").
 */
public class WinProperty {

    private static final String TAG = WinProperty.class.getSimpleName();
    private static WinProperty sInstance;
    private final Properties mProperties = new Properties();

    public static synchronized WinProperty getInstance() {
        // Synchronised, so that two threads calling for the first time at once still share one
        // instance.
        if (sInstance == null) {
            sInstance = new WinProperty();
        }
        return sInstance;
    }

    public void load(String path) {
        // A path starting with "/" is looked up from the class-path root. A missing resource is
        // logged and leaves the table as it was.
        InputStream in = WinProperty.class.getResourceAsStream(path);
        if (in == null) {
            WinLog.e(TAG, "no properties at " + path);
            return;
        }
        try {
            // Properties.load adds to the keys already held, so a second load replaces only the
            // keys it repeats.
            mProperties.load(in);
        } catch (IOException e) {
            WinLog.e(TAG, e.getMessage());
        } finally {
            UtilsClose.close(in);
        }
    }

    public String getParameter(String key) {
        return mProperties.getProperty(key);
    }

    public String getParameter(String key, String def) {
        return mProperties.getProperty(key, def);
    }
}

/*
 * Keeps one process-wide map from string keys to objects, guarded by the class lock so every
 * thread sees the same entries. A value stays until it is removed, and a second put under the same
 * key replaces the first.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next inside the process (an order, the chosen show,
 * a film id...): the sender puts under a key, the receiving screen takes it back.
 */
public class LocalData {

    private static final Map<String, Object> sData = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        sData.put(key, value);
    }

    public static synchronized Object get(String key) {
        return sData.get(key);
    }

    /**
     * Reads and clears the value in one locked step, so only one receiver gets it; returns null
     * when nothing is stored.
     */
    public static synchronized Object getAndRemove(String key) {
        return sData.remove(key);
    }

    public static synchronized void remove(String key) {
        sData.remove(key);
    }

    /**
     * The value as text, null when none is stored.
     */
    public static synchronized String getString(String key) {
        Object value = sData.get(key);
        return value == null ? null : value.toString();
    }
}

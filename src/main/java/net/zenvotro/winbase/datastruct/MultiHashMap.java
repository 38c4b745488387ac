/*
 * Multimap over a LinkedHashMap of value lists. put appends, and both remove methods drop a key as
 * soon as its list empties, so every key present has at least one value.
 */
package net.zenvotro.winbase.datastruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 一个键对应多个值的map, 键按加入的顺序排列; 键的值取完后键也被移除.
 */
public class MultiHashMap<K, V> {
    private LinkedHashMap<K, ArrayList<V>> mMap;

    public MultiHashMap() {
        mMap = new LinkedHashMap<K, ArrayList<V>>();
    }

    public MultiHashMap(int capacity) {
        mMap = new LinkedHashMap<K, ArrayList<V>>(capacity);
    }

    public void put(K key, V value) {
        ArrayList<V> values = mMap.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            mMap.put(key, values);
        }
        // Duplicates are kept: putting (k, v) twice gives [v, v].
        values.add(value);
    }

    /**
     * @return 该键的所有值, 没有时为null
     */
    public ArrayList<V> get(K key) {
        // Returns the stored list itself, so changing it changes the map.
        return mMap.get(key);
    }

    public void remove(K key, V value) {
        ArrayList<V> values = mMap.get(key);
        // Removes one matching value. With [v, v], one call leaves [v] and the key stays.
        if (values != null && values.remove(value) && values.isEmpty()) {
            mMap.remove(key);
        }
    }

    /** 从所有键下移除该值 */
    public void removeValue(V value) {
        for (Iterator<ArrayList<V>> it = mMap.values().iterator(); it.hasNext(); ) {
            ArrayList<V> values = it.next();
            // Takes out one occurrence under each key.
            values.remove(value);
            if (values.isEmpty()) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the values.
                it.remove();
            }
        }
    }

    public void clear() {
        mMap.clear();
    }

    /** 键的个数 */
    public int size() {
        return mMap.size();
    }

    public Set<K> keySet() {
        // A live view of the keys in insertion order.
        return mMap.keySet();
    }
}

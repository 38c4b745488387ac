/*
 * Traces MultiHashMap: keys keep insertion order and gather values in put order, remove(key,
 * value) drops one value, and a key whose last value is gone reads as null and no longer counts in
 * size.
 */
package net.zenvotro.winbase.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class MultiHashMapTest {

    @Test
    public void keysKeepOrderAndVanishWithTheirLastValue() {
        MultiHashMap<String, String> m = new MultiHashMap<String, String>();
        m.put("b", "1");
        m.put("a", "2");
        m.put("b", "3");
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(m.keySet().toArray()));
        assertEquals(Arrays.asList("1", "3"), m.get("b"));
        m.remove("a", "2");
        assertNull(m.get("a"));
        m.put("a", "3");
        // Removes "3" under every key: "b" keeps ["1"], "a" empties and disappears, and size falls
        // to 1.
        m.removeValue("3");
        assertEquals(Arrays.asList("1"), m.get("b"));
        assertNull(m.get("a"));
        assertEquals(1, m.size());
    }
}

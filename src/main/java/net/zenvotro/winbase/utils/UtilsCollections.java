/*
 * Emptiness tests that treat null the same as an empty collection or array.
 */
package net.zenvotro.winbase.utils;

import java.util.Collection;

public class UtilsCollections {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}

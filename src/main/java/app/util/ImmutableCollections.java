/*
 * Builds read-only maps and sets from fixed arguments or arrays. Empty and one-element inputs use
 * the shared empty or singleton collections from java.util.Collections. Other inputs are copied
 * into a fresh backing collection, chosen by size through the two private factories, and wrapped
 * in an unmodifiable view. The backing collection is never handed out, so the result cannot be
 * changed, and mutation attempts throw UnsupportedOperationException.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

public abstract class ImmutableCollections {

    /**
     * Later duplicate keys replace earlier values, so three pairs can yield a map of one to three
     * entries.
     */
    public static Map mapOf(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3) {
        Map map = newMapWithCapacity(3, false);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Pairs keys[i] with values[i]. Mismatched lengths throw IllegalArgumentException before
     * anything is copied; 3 keys and 2 values give the message "3 != 2". Zero pairs return the
     * shared empty map, one pair returns a singleton map, and duplicate keys keep the last value.
     */
    public static Map mapOfArrays(Object[] keys, Object[] values) {
        int length = keys.length;
        int valuesLength = values.length;
        if (length != valuesLength) {
            throw new IllegalArgumentException("Key and values array lengths not equal: " + length + " != " + valuesLength);
        } else if (length == 0) {
            return Collections.EMPTY_MAP;
        } else {
            if (length != 1) {
                Map map = newMapWithCapacity(length, false);
                int i = 0;
                while (i < keys.length) {
                    map.put(keys[i], values[i]);
                    i++;
                }
                return Collections.unmodifiableMap(map);
            }
            return Collections.singletonMap(keys[0], values[0]);
        }
    }

    /**
     * Equal elements collapse, so the set may hold fewer than three elements.
     */
    public static Set setOf(Object e1, Object e2, Object e3) {
        Set set = newSetWithCapacity(3, false);
        set.add(e1);
        set.add(e2);
        set.add(e3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Dispatches on length: 0 gives the shared empty set, 1 a singleton, and 3 goes through setOf.
     * Lengths 2, 4 and above are copied into a new set from newSetWithCapacity. A null array
     * throws NullPointerException when its length is read.
     */
    public static Set setOfArray(Object... array) {
        Object second;
        int length = array.length;
        if (length != 0) {
            if (length != 1) {
                if (length != 2) {
                    if (length != 3) {
                        if (length != 4) {
                            Set set = newSetWithCapacity(length, false);
                            Collections.addAll(set, array);
                            return Collections.unmodifiableSet(set);
                        }
                        Object e1 = array[0];
                        Object e2 = array[1];
                        Object e3 = array[2];
                        Object e4 = array[3];
                        Set set = newSetWithCapacity(4, false);
                        set.add(e1);
                        set.add(e2);
                        set.add(e3);
                        set.add(e4);
                        return Collections.unmodifiableSet(set);
                    }
                    return setOf(array[0], array[1], array[2]);
                }
                Object first = array[0];
                second = array[1];
                Set set = newSetWithCapacity(2, false);
                set.add(first);
                set.add(second);
                return Collections.unmodifiableSet(set);
            }
            return Collections.singleton(array[0]);
        }
        return Collections.EMPTY_SET;
    }

    /**
     * Up to 256 entries use ArrayMap. Larger sizes use a HashMap with load factor 1.0, which holds
     * exactly size entries without resizing, e.g. 300 entries in 300 buckets.
     */
    private static Map newMapWithCapacity(int size, boolean allowSetValue) {
        return size <= 256 ? new ArrayMap(size) : new HashMap(size, 1.0f);
    }

    /**
     * The ArraySet threshold is 128 when allowSetValue is true and 256 otherwise. All callers here
     * pass false, so they get 256 and load factor 1.0.
     */
    private static Set newSetWithCapacity(int size, boolean allowSetValue) {
        return size <= (allowSetValue ? 128 : 256) ? new ArraySet(size) : new HashSet(size, allowSetValue ? 0.75f : 1.0f);
    }
}

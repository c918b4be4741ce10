/*
 * Counts occurrences per key on top of a HashMap. A missing key reads as a count of zero, and
 * increment stores 1 the first time a key is seen and adds one after that.
 */
package com.elvaren.aimera.camera.util;

import java.util.HashMap;
import java.util.Iterator;

public class CountingMap<K> extends HashMap<K, Integer> {

    public int getCount(K key) {
        if (get(key) == null) {
            return 0;
        } else {
            return get(key);
        }
    }

    public void increment(K key) {
        if (get(key) == null) {
            put(key, 1);
        } else {
            put(key, get(key) + 1);
        }
    }

    public Iterator<K> keyIterator() {
        return keySet().iterator();
    }

}

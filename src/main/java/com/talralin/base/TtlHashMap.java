package com.talralin.base;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A map whose entries expire the given time after they were put; an expired entry reads as absent
 * and is dropped when it is next looked at.
 */
public class TtlHashMap<K, V> {
    private final HashMap<K, V> mMap = new HashMap<>();
    /**
     * Put times come from elapsedRealtime, which keeps counting in deep sleep and ignores
     * wall-clock changes.
     */
    private final HashMap<K, Long> mPutTimes = new HashMap<>();
    private final long mTtlMillis;

    public TtlHashMap(TimeUnit timeUnit, long ttl) {
        mTtlMillis = timeUnit.toMillis(ttl);
    }

    public V put(K key, V value) {
        // Putting a key again restarts its time.
        mPutTimes.put(key, SystemClock.elapsedRealtime());
        return mMap.put(key, value);
    }

    public V get(K key) {
        // Null for an expired key, a missing key and a stored null alike.
        return isExpired(key) ? null : mMap.get(key);
    }

    public V remove(K key) {
        mPutTimes.remove(key);
        return mMap.remove(key);
    }

    public Collection<V> values() {
        // The keys are copied because isExpired removes entries while the loop runs.
        for (K key : new ArrayList<>(mMap.keySet())) {
            isExpired(key);
        }
        // This is the live values view, so entries expiring after this call still appear in it.
        return mMap.values();
    }

    public void clear() {
        mMap.clear();
        mPutTimes.clear();
    }

    private boolean isExpired(K key) {
        Long putTime = mPutTimes.get(key);
        // Expires once the age reaches the TTL: with a 5 s TTL, an entry put at 1000 ms is gone
        // from 6000 ms on. A key without a put time never expires.
        if (putTime != null && SystemClock.elapsedRealtime() - putTime >= mTtlMillis) {
            remove(key);
            return true;
        }
        return false;
    }
}

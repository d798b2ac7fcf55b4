// Stand-in for netroid written for this project: a memory cache that drops the least recently used
// entries beyond maxSize.
package com.duowan.mobile.netroid.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int mMaxSize;
    private int mSize;

    /** maxSize is in the units of sizeOf (entries, unless sizeOf is overridden). */
    public LruCache(int maxSize) {
        mMaxSize = maxSize;
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        V previous = mMap.put(key, value);
        mSize += sizeOf(key, value);
        if (previous != null) {
            mSize -= sizeOf(key, previous);
        }
        Iterator<Map.Entry<K, V>> iterator = mMap.entrySet().iterator();
        while (mSize > mMaxSize && iterator.hasNext()) {
            Map.Entry<K, V> eldest = iterator.next();
            mSize -= sizeOf(eldest.getKey(), eldest.getValue());
            iterator.remove();
        }
        return previous;
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }
}

/*
 * Passes each Cache call to a ConcurrentHashMap, so threads can read and write it without locking;
 * null keys and values are rejected.
 */
package cn.jpush.im.android.helpers.memory.cache.impl;

import cn.jpush.im.android.helpers.memory.cache.Cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A cache on a map that the store's threads may share. */
public class ConversationMap<K, V> implements Cache<K, V> {

    private final Map<K, V> map = new ConcurrentHashMap<>();

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V value) {
        map.put(key, value);
    }

    @Override
    public void remove(K key) {
        map.remove(key);
    }

    @Override
    public Collection<V> values() {
        // The view is live: later puts and removes show through it, and iterating it never throws
        // a concurrent modification error.
        return map.values();
    }

    @Override
    public void clear() {
        map.clear();
    }
}

/*
 * A minimal in-memory key-value store; ConversationMap backs it with a concurrent map.
 */
package cn.jpush.im.android.helpers.memory.cache;

import java.util.Collection;

/** Values in memory by key. */
public interface Cache<K, V> {

    V get(K key);

    void put(K key, V value);

    void remove(K key);

    Collection<V> values();

    void clear();
}

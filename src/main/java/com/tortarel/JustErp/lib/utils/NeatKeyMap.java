/*
 * HashMap that lowercases String keys on put and get, so "Id" and "ID" share one entry and a later
 * put replaces the earlier value.
 */
package com.tortarel.JustErp.lib.utils;

import java.util.HashMap;

public class NeatKeyMap<K, V> extends HashMap<K, V> {
    @Override
    public V put(K key, V value) {
        K newKey = key;
        if (key instanceof String) newKey = (K) ((String) key).toLowerCase();
        return super.put(newKey, value);
    }

    @Override
    public V get(Object key) {
        return super.get(key instanceof String ? ((String) key).toLowerCase() : key);
    }
}

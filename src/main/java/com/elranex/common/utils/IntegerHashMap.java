package com.elranex.common.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A map from int keys to values.
 */
public class IntegerHashMap<V> implements Serializable {

    static final long serialVersionUID = 1L;

    private final HashMap<Integer, V> map = new HashMap<Integer, V>();

    public IntegerHashMap() {
    }

    /**
     * @return the previous value of the key, or null.
     */
    public V put(int key, V value) {
        return map.put(Integer.valueOf(key), value);
    }

    /**
     * @return the value of the key, or null.
     */
    public V get(int key) {
        return map.get(Integer.valueOf(key));
    }

    public V remove(int key) {
        return map.remove(Integer.valueOf(key));
    }

    public boolean containsKey(int key) {
        return map.containsKey(Integer.valueOf(key));
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}

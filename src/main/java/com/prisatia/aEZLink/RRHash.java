/*
 * A HashMap whose get returns an empty string instead of null for absent keys.
 */
package com.prisatia.aEZLink;

import java.util.HashMap;

public class RRHash<K,V> extends HashMap<K,V> {
    @Override
    public V get(Object key) {
        if (this.containsKey(key)) {
            return super.get(key);
        } else {
            return (V)"";
        }
    }
}

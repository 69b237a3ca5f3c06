/*
 * Collects entries from chained setParam calls into one LinkedHashMap; a repeated key replaces the
 * value but keeps its first position.
 */
package eu.galnolix.pcutils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Buduje mape zachowujaca kolejnosc dodawania.
 */
public class TMapBuilder<K, V> {

    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public TMapBuilder<K, V> setParam(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return map;
    }
}

/*
 * Base Map.Entry whose equality, hash and text form come only from getKey and getValue, so any
 * entry with equal key and value compares equal, whatever its class.
 */
package com.google.common.collect;

import java.util.Map;

public abstract class b_2<K, V> implements Map.Entry<K, V> {
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        // Objects.equal handles nulls, so a null key or value matches only another null.
        if (!com.google.common.base.Objects.equal(getKey(), entry.getKey())
                || !com.google.common.base.Objects.equal(getValue(), entry.getValue())) {
            return false;
        }
        return true;
    }

    @Override // java.util.Map.Entry
    public abstract K getKey();

    @Override // java.util.Map.Entry
    public abstract V getValue();

    @Override
    public int hashCode() {
        K key = getKey();
        V value = getValue();
        int valueHash = 0;
        int keyHash = key == null ? 0 : key.hashCode();
        if (value != null) {
            valueHash = value.hashCode();
        }
        // XOR of the key and value hashes, with null counted as 0, e.g. key hash 6 and value hash
        // 3 give 5.
        return keyHash ^ valueHash;
    }

    @Override
    public String toString() {
        String keyString = String.valueOf(getKey());
        String valueString = String.valueOf(getValue());
        // Presizes the builder with one extra char for '='; key "a" and value "bc" give "a=bc", 4
        // chars.
        int length = keyString.length() + 1 + valueString.length();
        StringBuilder sb = new StringBuilder(length);
        sb.append(keyString);
        sb.append("=");
        sb.append(valueString);
        return sb.toString();
    }
}

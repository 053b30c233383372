package com.google.common.collect;

import java.util.Collection;
import java.util.Map;

public abstract class c_2<K, V> implements Multimap<K, V> {
    @Override
    public abstract Map<K, Collection<V>> asMap();

    /**
     * Equality, hashCode and toString all go through the map returned by asMap().
     */
    @Override // java.lang.Object
    public boolean equals(Object other) {
        return Multimaps.equalsImpl(this, other);
    }

    @Override
    public int hashCode() {
        return asMap().hashCode();
    }

    @Override
    public String toString() {
        return asMap().toString();
    }
}

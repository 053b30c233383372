package com.google.common.collect;

import java.util.Collection;
import java.util.Map;

public abstract class c_2<K, V> implements x_2<K, V> {
    @Override
    public abstract Map<K, Collection<V>> a();

    /**
     * Equality, hashCode and toString all go through the map returned by a().
     */
    @Override // java.lang.Object
    public boolean equals(Object other) {
        return y_2.a(this, other);
    }

    @Override
    public int hashCode() {
        return a().hashCode();
    }

    @Override
    public String toString() {
        return a().toString();
    }
}

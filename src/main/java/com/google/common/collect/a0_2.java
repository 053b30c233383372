package com.google.common.collect;

import java.io.Serializable;

/**
 * Natural-order comparator. a is the shared instance, and toString reports it as
 * Ordering.natural().
 */
public final class a0_2 extends d0_2<Comparable<?>> implements Serializable {

    public static final a0_2 a = new a0_2();

    @Override // java.util.Comparator, com.google.common.collect.d0_2
    public int compare(Comparable<?> left, Comparable<?> right) {
        com.google.common.base.g_2.k(left);
        com.google.common.base.g_2.k(right);
        // The raw cast lets compareTo take any Comparable, so mismatched types throw
        // ClassCastException at runtime.
        return ((Comparable) left).compareTo(right);
    }

    @Override // com.google.common.collect.d0_2
    public <S extends Comparable<?>> d0_2<S> f() {
        return (d0_2<S>) (d0_2) i0_2.a;
    }

    @Override // java.lang.Object
    public String toString() {
        return "Ordering.natural()";
    }
}

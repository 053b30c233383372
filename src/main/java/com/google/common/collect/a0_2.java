/*
 * Natural ordering for Comparable values: compare rejects null arguments and uses
 * left.compareTo(right), and reverse returns the shared reverse-natural instance.
 */
package com.google.common.collect;

import java.io.Serializable;

public final class a0_2 extends Ordering<Comparable<?>> implements Serializable {

    /**
     * Shared instance; d0_2.c casts and returns this same object.
     */
    public static final a0_2 a = new a0_2();

    @Override // java.util.Comparator, com.google.common.collect.Ordering
    public int compare(Comparable<?> left, Comparable<?> right) {
        com.google.common.base.Preconditions.checkNotNull(left);
        com.google.common.base.Preconditions.checkNotNull(right);
        // The raw cast is needed because a wildcard Comparable cannot take an argument to
        // compareTo.
        return ((Comparable) left).compareTo(right);
    }

    @Override // com.google.common.collect.Ordering
    public <S extends Comparable<?>> Ordering<S> reverse() {
        return (Ordering<S>) (Ordering) ReverseNaturalOrdering.INSTANCE;
    }

    @Override // java.lang.Object
    public String toString() {
        return "Ordering.natural()";
    }
}

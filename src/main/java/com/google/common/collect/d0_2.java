/*
 * Abstract comparator with static factories and chaining methods: a adapts a plain Comparator, c
 * returns the shared natural order, and e, d, b and f create new objects built around this
 * ordering.
 */
package com.google.common.collect;

import java.util.Comparator;
import java.util.Map;

public abstract class d0_2<T> implements Comparator<T> {
    public static <T> d0_2<T> a(Comparator<T> comparator) {
        // Returns the argument itself when it already is a d0_2, so it is never wrapped twice.
        if (comparator instanceof d0_2) {
            return (d0_2) comparator;
        }
        return new j_2<>(comparator);
    }

    public static <C extends Comparable> d0_2<C> c() {
        // The double cast through the raw type lets the single natural-order instance serve any
        // Comparable element type.
        return (d0_2<C>) (d0_2) a0_2.a;
    }

    @Override // java.util.Comparator
    public abstract int compare(T left, T right);

    public <T2 extends T> d0_2<Map.Entry<T2, ?>> d() {
        return e(Maps.b());
    }

    public <E extends T> o_2<E> b(Iterable<E> iterable) {
        return o_2.E(this, iterable);
    }

    public <F> d0_2<F> e(com.google.common.base.d_2<F, ? extends T> function) {
        // Returns an e_2, which maps both arguments through the function and then compares them
        // with this ordering.
        return new e_2<>(function, this);
    }

    public <S extends T> d0_2<S> f() {
        return new j0_2<>(this);
    }
}

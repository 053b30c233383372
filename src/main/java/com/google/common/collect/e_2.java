/*
 * Ordering that first maps each value through function a and then compares the two results with
 * ordering b. Equality and hash depend on both the function and the ordering, and toString renders
 * as ordering.onResultOf(function).
 */
package com.google.common.collect;

import java.io.Serializable;

public final class e_2<F, T> extends Ordering<F> implements Serializable {
    public final com.google.common.base.Function<F, ? extends T> a;
    public final Ordering<T> b;

    public e_2(com.google.common.base.Function<F, ? extends T> function, Ordering<T> ordering) {
        // Both collaborators are checked here, so a null fails at construction and not at the
        // first compare.
        this.a = com.google.common.base.Preconditions.checkNotNull(function);
        this.b = com.google.common.base.Preconditions.checkNotNull(ordering);
    }

    @Override // java.util.Comparator, com.google.common.collect.Ordering
    public int compare(F left, F right) {
        // The function runs once per argument on every call; comparing strings by length turns
        // "ab" and "c" into 2 and 1 and returns b's verdict on those.
        return this.b.compare(this.a.apply(left), this.a.apply(right));
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof e_2)) {
            return false;
        }
        e_2 other = (e_2) object;
        // Two instances are equal only when both the function and the ordering are equal.
        if (!this.a.equals(other.a) || !this.b.equals(other.b)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(this.a, this.b);
    }

    @Override
    public String toString() {
        String orderingString = String.valueOf(this.b);
        String functionString = String.valueOf(this.a);
        // 13 covers ".onResultOf(" (12 chars) plus the closing ")".
        StringBuilder sb = new StringBuilder(orderingString.length() + 13 + functionString.length());
        sb.append(orderingString);
        sb.append(".onResultOf(");
        sb.append(functionString);
        sb.append(")");
        return sb.toString();
    }
}

package com.google.common.collect;

import java.io.Serializable;

/**
 * Orders F values by mapping both sides through a and comparing the results with b.
 */
public final class e_2<F, T> extends d0_2<F> implements Serializable {
    public final com.google.common.base.d_2<F, ? extends T> a;
    public final d0_2<T> b;

    public e_2(com.google.common.base.d_2<F, ? extends T> function, d0_2<T> ordering) {
        this.a = com.google.common.base.g_2.k(function);
        this.b = com.google.common.base.g_2.k(ordering);
    }

    @Override // java.util.Comparator, com.google.common.collect.d0_2
    public int compare(F left, F right) {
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
        // Equal only when both the function and the ordering are equal.
        if (!this.a.equals(other.a) || !this.b.equals(other.b)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return com.google.common.base.f_2.b(this.a, this.b);
    }

    @Override
    public String toString() {
        String orderingString = String.valueOf(this.b);
        String functionString = String.valueOf(this.a);
        // 13 is the length of ".onResultOf(" (12) plus ")" (1), so the builder is sized exactly.
        StringBuilder sb = new StringBuilder(orderingString.length() + 13 + functionString.length());
        sb.append(orderingString);
        sb.append(".onResultOf(");
        sb.append(functionString);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Immutable hash set that holds its elements twice: in order in array c and in the open-addressed
 * table e, which is indexed through mask f. Iteration and copies use the ordered array through an
 * ImmutableList view, contains probes the table linearly, and hashCode returns the precomputed d.
 */
package com.google.common.collect;

public final class h0_2<E> extends ImmutableSet<E> {
    public static final Object[] h = new Object[0];
    /**
     * Empty singleton: the empty array serves as both element array and table, and its hash and
     * size are 0.
     */
    public static final h0_2<Object> i = new h0_2<>(h, 0, h, 0, 0);

    public final transient Object[] c;

    public final transient int d;

    public final transient Object[] e;

    public final transient int f;

    public final transient int g;

    public h0_2(Object[] elements, int hash, Object[] table, int mask, int size) {
        this.c = elements;
        // d is stored once and returned unchanged by hashCode.
        this.d = hash;
        this.e = table;
        this.f = mask;
        this.g = size;
    }

    @Override
    public int copyIntoArray(Object[] destination, int offset) {
        Object[] elements = this.c;
        System.arraycopy(elements, 0, destination, offset, this.g);
        return this.g + offset;
    }

    @Override
    public Object[] internalArray() {
        return this.c;
    }

    @Override
    public int internalArrayEnd() {
        return this.g;
    }

    @Override
    public int internalArrayStart() {
        return 0;
    }

    @Override
    public UnmodifiableIterator<E> iterator() {
        return asList().iterator();
    }

    @Override
    public ImmutableList<E> createAsList() {
        // The list view covers only the first g slots of c.
        return ImmutableList.asImmutableList(this.c, this.g);
    }

    @Override
    public boolean isHashCodeFast() {
        return true;
    }

    @Override
    public boolean contains(Object target) {
        Object[] table = this.e;
        // A null target never matches, and an empty table means there are no elements, so both
        // cases return false without probing.
        if (!(target == null || table.length == 0)) {
            // linear probing through the hash table
            int index = Hashing.smearedHash(target);
            while (true) {
                // Masking wraps the probe back to the table start, e.g. with mask 7, index 8
                // becomes 0.
                index &= this.f;
                Object candidate = table[index];
                // An empty slot ends the probe chain, so the loop ends only if the table keeps at
                // least one null slot.
                if (candidate == null) {
                    return false;
                }
                if (candidate.equals(target)) {
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public int hashCode() {
        return this.d;
    }

    @Override
    public int size() {
        return this.g;
    }
}

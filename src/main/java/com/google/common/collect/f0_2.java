/*
 * Immutable list backed by an array, where only the first d slots are elements, so a larger array
 * can be shared without copying. Get, size, bulk copy and the internal-array accessors all work
 * within the range 0 to d.
 */
package com.google.common.collect;

import java.util.Objects;

public class f0_2<E> extends ImmutableList<E> {
    /**
     * Shared empty list with a zero-length array and size 0.
     */
    public static final ImmutableList<Object> e = new f0_2<>(new Object[0], 0);

    public final transient Object[] c;

    public final transient int d;

    public f0_2(Object[] array, int size) {
        this.c = array;
        this.d = size;
    }

    @Override
    public int copyIntoArray(Object[] destination, int offset) {
        Object[] elements = this.c;
        System.arraycopy(elements, 0, destination, offset, this.d);
        // Returns the next free index in destination, e.g. offset 2 and size 3 give 5.
        return this.d + offset;
    }

    @Override
    public Object[] internalArray() {
        return this.c;
    }

    @Override
    public int internalArrayEnd() {
        return this.d;
    }

    @Override
    public int internalArrayStart() {
        return 0;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public E get(int index) {
        // Checking against d and not the array length stops reads of slots past the size.
        com.google.common.base.Preconditions.checkElementIndex(index, this.d);
        Object element = this.c[index];
        // Slots within the size must be non-null.
        Objects.requireNonNull(element);
        return (E) element;
    }

    @Override
    public int size() {
        return this.d;
    }
}

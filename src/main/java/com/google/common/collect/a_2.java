/*
 * Read-only two-way list iterator over positions 0 to size, where a subclass supplies the element
 * at each index through a(int). The cursor b sits between elements: next reads at b and then
 * advances, while previous steps back and then reads, so next followed by previous returns the
 * same element twice.
 */
package com.google.common.collect;

import java.util.NoSuchElementException;

public abstract class a_2<E> extends UnmodifiableListIterator<E> {

    public final int a;

    public int b;

    public a_2(int size, int position) {
        // Accepts a position equal to size, meaning the cursor is at the end, but fails for
        // negative or larger values.
        com.google.common.base.Preconditions.checkPositionIndex(position, size);
        this.a = size;
        this.b = position;
    }

    public abstract E a(int index);

    @Override
    public final boolean hasNext() {
        return this.b < this.a;
    }

    @Override
    public final boolean hasPrevious() {
        return this.b > 0;
    }

    @Override
    public final E next() {
        if (hasNext()) {
            int i = this.b;
            this.b = i + 1;
            return a(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.b;
    }

    @Override
    public final E previous() {
        if (hasPrevious()) {
            int i = this.b - 1;
            this.b = i;
            return a(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // Returns -1 when the cursor is at 0.
        return this.b - 1;
    }
}

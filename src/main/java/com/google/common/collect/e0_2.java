/*
 * Static helpers that make arrays of a matching runtime type and create a CompactHashMap.
 */
package com.google.common.collect;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Map;

public final class e0_2 {
    public static <T> T[] a(Object[] source, int from, int to, T[] type) {
        return (T[]) Arrays.copyOfRange(source, from, to, type.getClass());
    }

    public static <T> T[] b(T[] reference, int length) {
        // Only the reference's component type matters; its contents and length are ignored.
        return (T[]) ((Object[]) Array.newInstance(reference.getClass().getComponentType(), length));
    }

    public static <K, V> Map<K, V> c() {
        return CompactHashMap.create();
    }
}

package app.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.utils.SmartList;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class CollectionsKt {
    /**
     * Combines both collections, reusing either one when the other adds nothing
     * and adding into the first one when it already is a LinkedHashSet.
     */
    public static final <T> Collection<T> union(Collection<? extends T> collection, Collection<? extends T> other) {
        // Only other is checked for null. collection may be null.
        Intrinsics.checkNotNullParameter(other, "collection");
        if (other.isEmpty()) {
            // Returns collection as is, even when it is null.
            return (Collection<T>) collection;
        }
        if (collection == null) {
            return (Collection<T>) other;
        }
        // Adds into the caller's set in place, so the caller sees the merged elements.
        if (collection instanceof LinkedHashSet) {
            ((LinkedHashSet<T>) collection).addAll(other);
            return (Collection<T>) collection;
        }
        LinkedHashSet result;
        // The copy keeps collection's order, then appends new items from other. For example, [1,
        // 2] plus [2, 3] gives [1, 2, 3].
        result = new LinkedHashSet<T>(collection);
        result.addAll(other);
        return result;
    }

    /**
     * Collects the scopes that are neither null nor the empty scope.
     */
    public static final SmartList<MemberScope> filterValidScopes(
            final Iterable<? extends MemberScope> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "scopes");
        final SmartList result = new SmartList();
        for (final Object next : iterable) {
            final MemberScope scope = (MemberScope) next;
            // Compared by identity against the Empty singleton.
            if (scope != null && scope != MemberScope.Empty.INSTANCE) {
                result.add(next);
            }
        }
        return result;
    }
}

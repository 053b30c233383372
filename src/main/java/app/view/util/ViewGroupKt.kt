package app.view.util

import android.view.View
import android.view.ViewGroup

/**
 * Sequence over each direct child of the [ViewGroup], returning the children from index 0 to
 * getChildCount() - 1, inclusive
 */
public val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = childIterator()
    }

/**
 * Returns a sequence of all direct children of the `ViewGroup` and their direct children using
 * recursion.
 *
 * The view group passed to this method will _not_ be included in the sequence of children.
 */
public val ViewGroup.descendants: Sequence<View>
    get() = sequence {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // Depth-first pre-order: each child comes before its own descendants.
            yield(child)
            if (child is ViewGroup) {
                yieldAll(child.descendants)
            }
        }
    }

/**
 * Returns an iterator over all direct descendants of the `ViewGroup`.
 */
public fun ViewGroup.childIterator(): MutableIterator<View> {
    return object : MutableIterator<View> {
        private var index = 0
        override fun next(): View {
            val childAt = getChildAt(index++) ?: throw IndexOutOfBoundsException()
            return childAt
        }

        override fun hasNext(): Boolean {
            // childCount is read on every call, so removals through remove() shrink the bound.
            return index < childCount
        }

        override fun remove() {
            // Stepping back keeps the next child, which has shifted into the removed slot, from
            // being skipped.
            removeViewAt(--index)
        }
    }
}

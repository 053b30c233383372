package app.ui

import android.view.View

/** Where views stand in the view tree. */
object ViewHierarchy {
    /** Whether the view is the parent or lies anywhere below it. */
    fun isInside(view: View, parent: View): Boolean =
        generateSequence(view) { it.parent as? View }.any { it === parent }
}

/*
 * Returns the view itself or its nearest ancestor tagged "focusRoot", or null when the parent
 * chain ends.
 */
package app.ext

import android.view.FocusFinder
import android.view.View

fun FocusFinder.findFocusRoot(view: View): View? {
    return when {
        (view.tag == "focusRoot") -> view
        (view.parent is View) -> findFocusRoot(view.parent as View)
        else -> null
    }
}

package focusnav

import android.view.View
import android.view.ViewGroup
import app.ext.isChild

/** Focus moves out of bars such as tab bars. */
object FocusSearch {

    /**
     * Left and right stay inside the bar (null keeps the focus where it is); other directions
     * take the default next view.
     */
    fun resolveNext(bar: ViewGroup, focused: View?, next: View?, direction: Int): View? = when (direction) {
        View.FOCUS_LEFT, View.FOCUS_RIGHT -> next?.takeIf { it.isChild(bar) } ?: focused
        else -> next
    }
}

/*
 * Adjusts focus movement from this list into another EpgRecyclerView. Moving down into one is
 * blocked by keeping focus where it is. Moving up into one searches again from a rect one item
 * height above the focused view.
 */
package tv.accedo.one.app.epg

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ext.findAncestorOfType
import app.ui.ViewHierarchy
import app.ui.ViewUtils

internal class EpgRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun focusSearch(focused: View?, direction: Int): View? {
        val next = super.focusSearch(focused, direction) ?: return null
        if (focused == null) return next
        val nextIsInThisRow = ViewHierarchy.isInside(next, this)
        val nextIsInNeighbour = next.findAncestorOfType(EpgRecyclerView::class.java) != null &&
                !nextIsInThisRow
        return if (direction == FOCUS_UP && nextIsInNeighbour) {
            val rectOnScreen: Rect = ViewUtils.getRectOnScreen(focused)
            // For example, a focused view spanning 400 to 500 on screen gives a search rect of 300
            // to 400, searched upward from the view hierarchy's root.
            rectOnScreen.top -= rectOnScreen.height()
            rectOnScreen.bottom -= rectOnScreen.height()
            val focusFinder = FocusFinder.getInstance()
            focusFinder.findNextFocusFromRect(rootView as ViewGroup, rectOnScreen, direction)
        } else if (direction == FOCUS_DOWN && nextIsInNeighbour) {
            focused
        } else next
    }

}

/*
 * Makes a Material TabLayout a single keyboard or D-pad focus target that passes focus to its
 * selected tab. Inner tabs stay out of focus search until one holds focus, and entering the layout
 * tries the selected tab before the default order.
 */
package app.tabs

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import focusnav.FocusSearch
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList

class FocusableTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TabLayout(context, attrs, defStyleAttr) {

    init {
        isFocusable = true
        // Descendants are offered focus first; the layout keeps focus only if none take it.
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        // Until a tab holds focus, the whole layout acts as a single focus target.
        if (findFocus() == null) {
            views?.add(this)
        } else {
            super.addFocusables(views, direction, focusableMode)
        }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        return FocusSearch.resolveNext(this, focused, super.focusSearch(focused, direction), direction)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val selectedTabView = selectedTabView()
        // Falls back to the default descendant order when no tab view is found or it refuses
        // focus.
        return if (selectedTabView != null && selectedTabView.requestFocus()) {
            true
        } else {
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
    }

    fun selectedTabView(): View? {
        // Treats the first child as the strip with one view per tab; with nothing selected the
        // position is -1 and the lookup returns null.
        val tabStrip = getChildAt(0) as? ViewGroup
        return tabStrip?.getChildAt(selectedTabPosition)
    }
}

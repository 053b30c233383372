package widget

import android.content.Context
import android.view.View

/** Holds the focus for a moment where nothing else can; temporary ones remove themselves once they lose it. */
class TemporaryFocusView(context: Context) : View(context) {
    var temporary = false

    init {
        id = generateViewId()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!gainFocus && temporary) post { (parent as? android.view.ViewGroup)?.removeView(this) }
    }
}

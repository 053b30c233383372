package ui

import android.graphics.Rect
import android.view.View

/** Where the view is on the screen; empty while it isn't shown. */
fun getViewBounds(view: View): Rect = Rect().also { if (!view.getGlobalVisibleRect(it)) it.setEmpty() }

/*
 * Base for an edge touch region cut from a rectangle; subclasses use insets of 30% of its width
 * and height to shape one edge.
 */
package app.pager

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region

internal sealed class EdgeRegion(rect: RectF) : Region() {
    protected val horizontalInset = rect.width() * 0.3f
    protected val verticalInset = rect.height() * 0.3f

    /**
     * Converts a path to a Region clip: its bounds are rounded outward to whole pixels.
     */
    protected fun Path.toRegion(): Region {
        val rect = Rect().apply {
            RectF().also { rect ->
                computeBounds(rect, true)
            }.roundOut(this)
        }

        return Region(rect)
    }
}

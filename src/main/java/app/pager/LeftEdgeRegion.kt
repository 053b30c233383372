/*
 * Left-edge touch area shaped as a trapezoid, full height on the left and narrowing inward 30% of
 * the width, with the inner side shortened at both ends.
 */
package app.pager

import android.graphics.Path
import android.graphics.RectF

internal class LeftEdgeRegion(rect: RectF) : EdgeRegion(rect) {
    init {
        Path().apply {
            moveTo(rect.left, rect.top)
            lineTo(rect.left, rect.bottom)
            lineTo(rect.left + horizontalInset, rect.bottom - verticalInset)
            lineTo(rect.left + horizontalInset, rect.top + verticalInset)
            close()

            setPath(this, toRegion())
        }
    }
}

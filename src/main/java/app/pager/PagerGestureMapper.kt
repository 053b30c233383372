/*
 * Classifies pager touches. mapSwipe turns a single-finger gesture into UP or DOWN by its distance
 * and angle, and getTouchLocations maps a point to edge regions, adding START or END based on the
 * layout direction. The four regions are built from the bounds at construction and rebuilt by
 * updateBounds only when the bounds or the RTL flag change. A point inside more than one region
 * gets the first match, checked in the order top, bottom, left, right.
 */
package app.pager

import android.graphics.RectF
import android.view.MotionEvent
import com.urbanairship.UALog
import com.urbanairship.android.layout.property.GestureDirection
import com.urbanairship.android.layout.property.GestureLocation
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

internal class PagerGestureMapper(
    rect: RectF,
    private var isRtl: Boolean
) {

    private var bounds: RectF = rect

    private var topRegion: TopEdgeRegion = TopEdgeRegion(bounds)
    private var bottomRegion: BottomEdgeRegion = BottomEdgeRegion(bounds)
    private var leftRegion: LeftEdgeRegion = LeftEdgeRegion(bounds)
    private var rightRegion: RightEdgeRegion = RightEdgeRegion(bounds)

    fun mapSwipe(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): GestureDirection? {
        UALog.w("PagerGestureMapper - mapSwipe: $e1, $e2, $velocityX, $velocityY")
        // Filter out multiple-finger swipes.
        if (e1.pointerCount > 1 || e2.pointerCount > 1) {
            return null
        }

        // Filter out swipes that are too short.
        val (x1, y1) = e1.x to e1.y
        val (x2, y2) = e2.x to e2.y

        // Straight-line distance from the first event to the second must reach 120 pixels; the
        // velocities are only logged and never decide the result.
        if (distance(x1, y1, x2, y2) < SWIPE_SLOP) {
            return null
        }

        val angle = computeAngle(x1, y1, x2, y2)

        // Each direction accepts 15 degrees on either side of vertical, so horizontal and diagonal
        // swipes return null.
        return when {
            angle in UP_ANGLE_RANGE -> GestureDirection.UP
            angle in DOWN_ANGLE_RANGE -> GestureDirection.DOWN
            else -> null
        }
    }

    /**
     * Returns null outside all regions; a left or right hit yields both the physical side and the
     * logical side that matches the RTL flag.
     */
    fun getTouchLocations(x: Float, y: Float): List<GestureLocation>? {
        return when {
            topRegion.contains(x.toInt(), y.toInt()) -> listOf(GestureLocation.TOP)
            bottomRegion.contains(x.toInt(), y.toInt()) -> listOf(GestureLocation.BOTTOM)
            leftRegion.contains(x.toInt(), y.toInt()) -> {
                listOf(
                    GestureLocation.LEFT,
                    if (isRtl) GestureLocation.END else GestureLocation.START
                )
            }
            rightRegion.contains(x.toInt(), y.toInt()) -> {
                listOf(
                    GestureLocation.RIGHT,
                    if (isRtl) GestureLocation.START else GestureLocation.END
                )
            }
            else -> null
        }
    }

    fun updateBounds(rect: RectF, isRtl: Boolean) {
        // RectF equality compares the coordinates, so an unchanged rectangle with the same
        // direction skips rebuilding the regions.
        if (this.bounds == rect && this.isRtl == isRtl) {
            return
        }

        this.bounds = rect
        this.isRtl = isRtl

        topRegion = TopEdgeRegion(rect)
        bottomRegion = BottomEdgeRegion(rect)
        leftRegion = LeftEdgeRegion(rect)
        rightRegion = RightEdgeRegion(rect)
    }

    /**
     * deltaY is inverted because screen y grows downward. Adding PI and then 180 degrees cancels
     * out modulo 360, which leaves the atan2 angle normalized to 0..360. Example: a move from
     * (100,500) to (100,300) gives deltaY 200, so the angle is 90 (UP); the reverse move gives
     * -90, which becomes 270 (DOWN).
     */
    private fun computeAngle(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val deltaX = x2 - x1
        val deltaY = y1 - y2

        val radians = atan2(deltaY, deltaX) + Math.PI
        val degrees = radians * 180 / Math.PI

        // Rotate reference point so that up is at 90 degrees
        return (degrees + 180) % 360
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        return sqrt(((x2 - x1).pow(2) + (y2 - y1).pow(2)).toDouble())
    }

    private companion object {

        // Angular thresholds for direction detection
        private val UP_ANGLE_RANGE = 75.0..105.0
        private val DOWN_ANGLE_RANGE = 255.0..285.0

        // Minimum swipe distance in pixels
        private const val SWIPE_SLOP = 120.0
    }
}

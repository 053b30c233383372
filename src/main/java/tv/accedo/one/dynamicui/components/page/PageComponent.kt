/*
 * Scrolls a page's content vertically inside a view that only knows the content's size through the
 * abstract getters and setters. A GestureDetector turns drags into scrollBy calls and flings into
 * an OverScroller run, which computeScroll steps once per animation frame. Every path, including
 * focus and child rectangle requests, ends in scrollTo, which holds scrollX at 0 and scrollY
 * between 0 and maxScrollY. Touch reaches the detector in two steps: onInterceptTouchEvent shows
 * it the down event, and onTouchEvent gets the rest once a vertical drag passes the touch slop.
 */
package tv.accedo.one.dynamicui.components.page

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.OverScroller
import kotlin.math.abs

/**
 * A page's layout: its content is laid out at its full height and scrolled vertically, by drags
 * and flings, and to keep the focused view on screen.
 */
abstract class PageComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    private val scroller = OverScroller(context)
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // A touch stops a running fling at once; returning true lets the detector follow the
            // rest of the gesture.
            scroller.forceFinished(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is positive when the finger moves up, so the content follows the finger;
            // scrollTo clamps the result.
            scrollBy(0, distanceY.toInt())
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The velocity is negated because a downward fling (positive velocityY) has to lower
            // scrollY; the fling stays within 0 to maxScrollY.
            scroller.fling(0, scrollY, 0, -velocityY.toInt(), 0, 0, 0, maxScrollY())
            postInvalidateOnAnimation()
            return true
        }
    })
    private var downY = 0f

    abstract fun getContentHeight(): Int
    abstract fun getContentWidth(): Int
    abstract fun setContentHeight(h: Int)
    abstract fun setContentWidth(w: Int)

    /**
     * For example, content 3000 px high in a 1000 px view gives 2000; content shorter than the
     * view gives 0, so it cannot scroll.
     */
    private fun maxScrollY() = (getContentHeight() - height).coerceAtLeast(0)

    override fun scrollTo(x: Int, y: Int) {
        // For example, with maxScrollY 2000, scrollTo(0, 2500) stops at 2000 and scrollTo(0, -50)
        // at 0.
        super.scrollTo(0, y.coerceIn(0, maxScrollY()))
    }

    public override fun computeVerticalScrollRange(): Int = getContentHeight()

    override fun computeVerticalScrollExtent(): Int = height

    override fun computeVerticalScrollOffset(): Int = scrollY

    override fun computeScroll() {
        // Runs while the fling lasts and asks for the next frame until the scroller is finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downY = event.y
            // The down event goes to the detector here because once a drag is intercepted,
            // onTouchEvent only gets the moves.
            gestures.onTouchEvent(event)
        }
        // A vertical drag past the touch slop scrolls the page instead of reaching the children.
        return event.actionMasked == MotionEvent.ACTION_MOVE &&
            abs(event.y - downY) > android.view.ViewConfiguration.get(context).scaledTouchSlop
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    override fun requestChildRectangleOnScreen(child: View, rectangle: Rect, immediate: Boolean): Boolean {
        val rect = Rect(rectangle)
        // The child's rectangle is turned into this view's coordinates, which scrollY also uses.
        offsetDescendantRectToMyCoords(child, rect)
        return scrollToShow(rect)
    }

    /** After a layout, keeps the focused view (focus, inside the child focused) on screen. */
    protected open fun updateFocus(focused: View?, focus: View?) {
        // Nothing scrolls unless a focused view is known.
        if (focused == null || focus == null) return
        val rect = Rect()
        focus.getDrawingRect(rect)
        offsetDescendantRectToMyCoords(focus, rect)
        scrollToShow(rect)
    }

    private fun scrollToShow(rect: Rect): Boolean {
        // For example, with scrollY 500 and height 1000, a rectangle spanning 1400 to 1700 gives
        // 700, which brings its bottom to the view's bottom edge. A rectangle above the top is
        // aligned to the top. The top test comes first, so a rectangle taller than the view that
        // starts above it shows its top.
        val target = when {
            rect.top < scrollY -> rect.top
            rect.bottom > scrollY + height -> rect.bottom - height
            else -> return false
        }
        scrollTo(0, target)
        return true
    }
}

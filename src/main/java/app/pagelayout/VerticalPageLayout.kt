/*
 * Stacks children top to bottom in one column, each stretched across the width between the
 * paddings and separated by its vertical margins, and hides or skips drawing children that fall
 * outside a band around the scrolled viewport. onMeasure measures each non-GONE child and sums the
 * paddings, heights and margins into contentHeight. It also sets visibilityMargin to one container
 * height. onLayout then places the children in order and calls updateVisibility. Scrolling calls
 * updateVisibility again, and drawChild uses the same isViewVisible test, so children outside the
 * band are neither shown nor drawn.
 */
package app.pagelayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import tv.accedo.one.dynamicui.components.page.PageComponent

open class VerticalPageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): PageComponent(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Vertical paddings plus every non-GONE child's measured height and top and bottom margins,
     * rebuilt on each onMeasure.
     */
    private var contentHeight = 0
    private var contentWidth = 0

    /**
     * Extra space above and below the viewport in which a child still counts as visible; it stays
     * 0 until the first measure.
     */
    private var visibilityMargin = 0

    /**
     * A null child, or one outside the visibility band, is skipped and reported as not drawn.
     */
    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        return child?.let {
            if (isViewVisible(it)) super.drawChild(canvas, it, drawingTime) else false
        } ?: false
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun getContentHeight() = contentHeight

    override fun getContentWidth() = contentWidth

    /**
     * addViewInLayout with preventRequestLayout set avoids one layout request per child; index -1
     * appends, and a single requestLayout follows the whole batch.
     */
    fun addViews(views: List<View>) {
        views.forEach { child ->
            val lp = child.layoutParams ?: generateDefaultLayoutParams()
            addViewInLayout(child, -1, lp, true)
        }
        requestLayout()
    }

    /**
     * Only switches between VISIBLE and INVISIBLE, so a hidden child keeps its slot in measure and
     * layout; GONE children are left alone because changing them would change the stack.
     */
    fun updateVisibility() {
        children.forEach { child ->
            if (child.visibility != View.GONE) {
                val visibility = if (isViewVisible(child)) View.VISIBLE else View.INVISIBLE
                child.visibility = visibility
            }
        }
    }

    // Top offset of the view relative to this container, walking up nested parents
    private fun getChildTop(child: View): Int {
        return if (child.parent == this) {
            child.top
        } else {
            child.top + getChildTop(child.parent as View)
        }
    }

    /**
     * Each child spans from paddingStart to measuredWidth - paddingEnd whatever its own width or
     * horizontal margins. For example, with paddingTop 10 and a child with topMargin 5, height 100
     * and bottomMargin 5, the child sits at 15..115 and the next child starts at 120.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val start = paddingStart
        val end = paddingEnd
        val top = paddingTop

        var currentTop = top
        val maxRight = measuredWidth - end

        children.forEach { child ->
            if (child.visibility != View.GONE) {
                val layoutParams = child.layoutParams as MarginLayoutParams
                currentTop += layoutParams.topMargin

                child.layout(
                    start,
                    currentTop,
                    maxRight,
                    currentTop + child.measuredHeight
                )

                currentTop += layoutParams.bottomMargin + child.measuredHeight
            }
        }

        currentTop += paddingBottom

        // Both the direct focused child and the deepest focused view are read after the children
        // are repositioned and passed to updateFocus.
        val focused = focusedChild
        val focus = findFocus()
        updateFocus(focused, focus)

        // Child tops have just changed, so the in-band test must run again.
        updateVisibility()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The base measure provides measuredWidth and measuredHeight, which the child specs below
        // are built from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val top = paddingTop
        val bottom = paddingBottom

        setContentHeight(top + bottom)

        // Width is fixed to the container's width, while height is UNSPECIFIED so children can
        // together grow taller than the container.
        val widthSize = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val heightSize = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED)

        children.forEach { child ->
            if (child.visibility != View.GONE) {
                val layoutParams = child.layoutParams as MarginLayoutParams

                child.measure(
                    ViewGroup.getChildMeasureSpec(
                        widthSize,
                        paddingLeft + paddingRight,
                        layoutParams.width
                    ),
                    ViewGroup.getChildMeasureSpec(
                        heightSize,
                        paddingTop + paddingBottom,
                        layoutParams.height
                    )
                )

                // A child's vertical margins count toward content height just as they advance
                // currentTop in onLayout.
                setContentHeight(
                    contentHeight +
                            child.measuredHeight +
                            layoutParams.topMargin +
                            layoutParams.bottomMargin
                )
            }
        }

        setContentWidth(measuredWidth)

        // One full viewport height above and below stays in the band, so a child is shown slightly
        // before it scrolls into view.
        visibilityMargin = measuredHeight
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateVisibility()
    }

    /**
     * The vertical test uses the child's offset from this container, found through getChildTop,
     * against the scrolled band. The horizontal test uses the view's own left and right against
     * this container's width. Example: scrollY 0, height 800 and margin 800 give a band of
     * -800..1600, so a child starting at 1599 is visible and one starting at 1600 is not.
     */
    fun isViewVisible(view: View): Boolean {
        // Prepare child offsets coordinates
        var childStart = getChildTop(view)
        val childEnd = childStart + view.height

        // Prepare on screen coordinates of this container
        val screenStart = scrollY - visibilityMargin
        val screenEnd = scrollY + measuredHeight + visibilityMargin

        val isVertical = childEnd >= screenStart && childStart < screenEnd

        val isHor = isVertical && view.right >= 0 && view.left < measuredWidth
        val isVisible = isVertical && isHor

        return isVisible
    }

    override fun setContentHeight(h: Int) {
        contentHeight = h
    }

    override fun setContentWidth(w: Int) {
        contentWidth = w
    }

    /**
     * Turns any other LayoutParams into MarginLayoutParams, keeping width and height with zero
     * margins, so the casts in onMeasure and onLayout hold.
     */
    override fun generateLayoutParams(p: LayoutParams): LayoutParams =
        MarginLayoutParams(p)

    /**
     * removeAllViewsInLayout does not request a layout itself; the requestLayout in addViews
     * covers both the removal and the new views.
     */
    fun setViews(views: List<View>) {
        removeAllViewsInLayout()
        addViews(views)
    }

}

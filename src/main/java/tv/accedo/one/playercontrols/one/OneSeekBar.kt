/*
 * Draws ad cue-point markers over a seek bar and switches the thumb tint between live and non-live
 * colors. Callers push state through setCuePoints, setDuration and setCurrentlyLive, and the first
 * two schedule a redraw. onDraw places one marker per cue point in proportion to duration, and
 * resetState drops pending input and drag state.
 */
package tv.accedo.one.playercontrols.one

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import extensions.resolveColor
import j0.h_2
import o.s_2

internal class OneSeekBar @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : s_2(context,
                                                                                 attrs,
                                                                                 defStyleAttr) {
    /**
     * This is still false when init runs, so the thumb starts with thumbTint.
     */
    private var currentlyLive: Boolean = false
    private val cuePoints = mutableListOf<Int>()
    private val cuePointDrawable = h_2.f(resources, SeekBarDrawables.cuePoint, null)
    /**
     * One Rect is reused for every marker, so no new Rect is allocated per draw.
     */
    private val drawBounds = Rect()
    private var duration = 0

    private val thumbTint = resolveColor(SeekBarColors.thumb)
    private val liveThumbTint = resolveColor(SeekBarColors.liveThumb)

    init {
        thumb.setTint(if (currentlyLive) {
            liveThumbTint
        }
        else {
            thumbTint
        })
        cuePointDrawable?.setTint(resolveColor(SeekBarColors.cuePoint))
    }

    fun resetState() {
        // cancelDragAndDrop exists only from API 24, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cancelDragAndDrop()
        }
        cancelPendingInputEvents()
        isEnabled = false
        isEnabled = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero duration would divide by zero below, and with no cue points there is nothing to
        // draw.
        if (duration <= 0 || cuePoints.isEmpty()) return
        val width = measuredWidth - paddingLeft - paddingRight
        val height = measuredHeight - paddingTop - paddingBottom
        cuePointDrawable?.let { drawable ->
            drawBounds.left = 0
            drawBounds.top = 0
            drawBounds.right = drawable.intrinsicWidth
            drawBounds.bottom = drawable.intrinsicHeight
            cuePoints.forEach { cuePoint ->
                val left = width * cuePoint / duration + paddingLeft
                drawBounds.left = left
                drawBounds.right = left + drawable.intrinsicWidth
                // Markers are centered on half the content height: height 40 and intrinsic height
                // 10 give top 15 and bottom 25.
                drawBounds.top = height / 2 - drawable.intrinsicHeight / 2
                drawBounds.bottom = height / 2 + drawable.intrinsicHeight / 2
                drawable.bounds = drawBounds
                drawable.draw(canvas)
            }
        }
    }

    /**
     * The list is copied, so later changes to the caller's list are not drawn until it is set
     * again. postInvalidate may be called off the UI thread.
     */
    fun setCuePoints(cuePoints: List<Int>) {
        this.cuePoints.clear()
        this.cuePoints.addAll(cuePoints)
        postInvalidate()
    }

    fun setCurrentlyLive(live: Boolean) {
        currentlyLive = live
        when (live) {
            true  -> {
                thumb.setTint(liveThumbTint)
            }
            false -> {
                thumb.setTint(thumbTint)
            }
        }
    }

    fun setDuration(duration: Int) {
        if (this.duration != duration) {
            this.duration = duration
            postInvalidate()
        }
    }
}

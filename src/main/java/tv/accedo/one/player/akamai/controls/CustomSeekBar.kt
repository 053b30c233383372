/*
 * Wraps a seek bar so any number of change listeners get its callbacks, draws ad cue points over
 * the track, and ignores setProgress calls during a touch or D-pad seek and for one second after
 * it. The bar registers itself as its own superclass listener and forwards each callback first to
 * the listener given to setOnSeekBarChangeListener, then to those added separately. Touch tracking
 * and left/right key events set and clear the seeking flag and stamp the release time that
 * setProgress checks.
 */
package tv.accedo.one.player.akamai.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import ads.AdCuePoint
import app.player.ui.CuePointSeekBar
import com.hallmarkchannel.awe.R

/**
 * Extension of Seekbar.
 * Allow multiple OnSeekBarChangeListener for Seekbar
 * (Default implementaiton only allow 1).
 */
class CustomSeekBar(
    context: Context,
    attrs: AttributeSet?
) : AppCompatSeekBar(context, attrs), SeekBar.OnSeekBarChangeListener, CuePointSeekBar {

    /** The ad breaks that the bar marks, at their time positions (the bar counts seconds). */
    val adCuePoints = mutableListOf<AdCuePoint>()
    private val cuePointPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.adCuePoint) }

    private val listeners =
        mutableSetOf<OnSeekBarChangeListener>()

    private var userSeeking: Boolean = false
    private var userListener: OnSeekBarChangeListener? = null
    /**
     * Starts at construction time, so setProgress calls in the first second are also dropped.
     */
    private var lastUserActionTime: Long = SystemClock.elapsedRealtime()

    init {
        if (!isInEditMode) {
            // Skipped in layout preview; the public setter is overridden to store a listener, so
            // only super reaches the real slot.
            super.setOnSeekBarChangeListener(this)
        }
    }

    fun addOnSeekBarChangeListener(onSeekBarChangeListener: OnSeekBarChangeListener): Boolean {
        // Listeners form a set: adding one already present returns false and it is still called
        // once.
        return this.listeners.add(onSeekBarChangeListener);
    }

    override fun setProgress(progress: Int) {
        // Example: if the key is released at 5000 ms elapsed, an update at 5800 ms is dropped and
        // one at 6100 ms is applied.
        if (userSeeking || SystemClock.elapsedRealtime() - lastUserActionTime <= 1000) {
            return
        }
        super.setProgress(progress)
    }

    override fun setProgress(progress: Int, fromUser: Boolean) {
        if (userSeeking || SystemClock.elapsedRealtime() - lastUserActionTime <= 1000) {
            return
        }
        super.setProgress(progress, fromUser)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            userSeeking = true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            userSeeking = false
            lastUserActionTime = SystemClock.elapsedRealtime()
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        userListener?.onProgressChanged(this, progress, fromUser)
        listeners.forEach {
            it.onProgressChanged(this, progress, fromUser)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        userSeeking = true
        userListener?.onStartTrackingTouch(this)
        listeners.forEach {
            it.onStartTrackingTouch(this)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        userSeeking = false
        lastUserActionTime = SystemClock.elapsedRealtime()
        userListener?.onStopTrackingTouch(this)
        listeners.forEach {
            it.onStopTrackingTouch(this)
        }
    }

    override fun setCuePoints(cuePoints: List<AdCuePoint>) {
        adCuePoints.clear()
        adCuePoints.addAll(cuePoints)
        // postInvalidate lets this be called off the UI thread; the marks redraw on a later frame.
        postInvalidate()
    }

    /** A mark across the track at each break. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Guards the division below when max is zero.
        if (max <= 0) return
        val track = width - paddingLeft - paddingRight
        adCuePoints.forEach { cuePoint ->
            val x = paddingLeft + track * (cuePoint.timePosition.toFloat() / max)
            canvas.drawRect(x - 2f, height / 2f - 8f, x + 2f, height / 2f + 8f, cuePointPaint)
        }
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        userListener = l
    }
}

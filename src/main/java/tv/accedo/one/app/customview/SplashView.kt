package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The splash over the app's screens while it starts. show(delay) keeps it up for delay ms more,
 * then hides it.
 */
class SplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val hideRunnable = Runnable { hide() }

    val isShowing: Boolean
        get() = visibility == VISIBLE

    fun show(delay: Long) {
        removeCallbacks(hideRunnable)
        visibility = VISIBLE
        postDelayed(hideRunnable, delay)
    }

    fun hide() {
        removeCallbacks(hideRunnable)
        visibility = GONE
    }
}

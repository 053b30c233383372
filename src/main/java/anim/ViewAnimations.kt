@file:JvmName("ViewAnimations")

package anim

import android.view.View

/** Fades the view in from its current alpha to fully opaque, making it visible first. */
@JvmOverloads
fun View.fadeIn(duration: Long = 300L, startDelay: Long = 0L) {
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setStartDelay(startDelay).start()
}

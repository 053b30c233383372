/*
 * Hides the status and navigation bars and shows them again once the timeout passes. The timeout
 * is three seconds unless changed through setTimeout.
 */
package app.playback

import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Toggles the system bars and switches them back after a timeout.
 */
class SystemBarsHider(
    private val window: Window,
    private var timeoutMillis: Long = 3000L,
) {
    private val hideRunnable = Runnable {
        restoreSystemBars()
    }

    private fun restoreSystemBars() {
        updateSystemBars(restore = false)
    }

    /**
     * restore = true hides both bars and false shows them. Every call also sets the behaviour that
     * lets a swipe reveal hidden bars transiently.
     */
    private fun updateSystemBars(restore: Boolean) {
        val windowInsetCompat = WindowInsetsControllerCompat(window, window.decorView)
        // Configure the behavior of the system bars
        windowInsetCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Toggle the system bars
        if (restore) {
            windowInsetCompat.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        } else {
            windowInsetCompat.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * The new value only applies to timers posted after this call.
     */
    fun setTimeout(timeoutMillis: Long) {
        this.timeoutMillis = timeoutMillis
    }

    fun hideSystemBars() {
        updateSystemBars(restore = true)
        val rootView = window.decorView.rootView
        // Removing the pending runnable before posting restarts the timer. Repeated calls
        // therefore keep the bars hidden until timeoutMillis after the last call.
        rootView.removeCallbacks(hideRunnable)
        rootView.postDelayed(hideRunnable, timeoutMillis)
    }
}

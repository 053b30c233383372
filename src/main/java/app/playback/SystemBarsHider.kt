package app.playback

import android.view.Window
import app.view.util.y1_2
import app.view.util.z0_2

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
     * The restore flag chooses which of the two toggle calls runs. hideSystemBars passes true, and
     * the delayed runnable passes false.
     */
    private fun updateSystemBars(restore: Boolean) {
        val windowInsetCompat = y1_2(window, window.decorView)
        // Configure the behavior of the system bars
        windowInsetCompat.d(2)
        // Toggle the system bars
        if (restore) {
            windowInsetCompat.e(z0_2.m_2.d() or z0_2.m_2.c())
        } else {
            windowInsetCompat.a(z0_2.m_2.d() or z0_2.m_2.c())
        }
    }

    fun setTimeout(timeoutMillis: Long) {
        this.timeoutMillis = timeoutMillis
    }

    /**
     * Existing pending callbacks are removed before posting, so each call restarts the timeout
     * instead of adding to it. A new setTimeout value takes effect on the next call.
     */
    fun hideSystemBars() {
        updateSystemBars(restore = true)
        val rootView = window.decorView.rootView
        rootView.removeCallbacks(hideRunnable)
        rootView.postDelayed(hideRunnable, timeoutMillis)
    }
}

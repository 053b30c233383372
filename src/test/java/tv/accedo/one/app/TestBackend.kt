package tv.accedo.one.app

import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/**
 * Runs the backend stand-in for the tests, points the app at it, and waits for the app's work.
 */
object TestBackend {
    private val backend by lazy { BackendServer.start(0) }

    /** Call before the app starts (from @BeforeClass), so the app's setting points at the stand-in. */
    fun start() {
        System.setProperty(AppGraph.API_URL_PROPERTY, backend.url())
    }

    /** Runs block with the app pointed at a port where no backend answers. */
    fun down(block: () -> Unit) {
        val stopped = BackendServer.start(0).also { it.stop() }
        System.setProperty(AppGraph.API_URL_PROPERTY, stopped.url())
        try {
            block()
        } finally {
            start()
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for the app." }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

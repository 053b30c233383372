package tv.accedo.one.app

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the backend stand-in for the tests and the start, points the app at it, and waits for the
 * app's work.
 */
object TestBackend {
    private val backend by lazy { BackendServer.start(0) }

    /** Call before the app starts (from @BeforeClass), so the app's setting points at the stand-in. */
    fun start() {
        System.setProperty(AppGraph.API_URL_PROPERTY, backend.url())
    }

    /**
     * Starts a second backend stand-in whose config.json (or another of its data files) is the
     * stand-in's own changed by edit, and points the app at it; [restore] stops it and points the
     * app back at the shared one.
     */
    fun startWithConfig(edit: (String) -> String) = startWithData("config.json" to edit)

    fun startWithData(vararg edits: Pair<String, (String) -> String>): BackendServer {
        val data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend").copyRecursively(data, overwrite = true)
        edits.forEach { (file, edit) -> File(data, file).run { writeText(edit(readText())) } }
        System.setProperty("backend.data", data.path)
        val edited = BackendServer.start(0)
        System.clearProperty("backend.data")
        System.setProperty(AppGraph.API_URL_PROPERTY, edited.url())
        return edited
    }

    /** How many calls the shared stand-in has answered on the path, e.g. "/pages/home". */
    fun requests(path: String) = backend.requests.count { it == path }

    fun restore(edited: BackendServer) {
        edited.stop()
        start()
    }

    /** Runs block with the app pointed at a port where no backend answers, then back where it was. */
    fun down(block: () -> Unit) {
        val previous = System.getProperty(AppGraph.API_URL_PROPERTY)
        val stopped = BackendServer.start(0).also { it.stop() }
        System.setProperty(AppGraph.API_URL_PROPERTY, stopped.url())
        try {
            block()
        } finally {
            System.setProperty(AppGraph.API_URL_PROPERTY, previous)
        }
    }

    /**
     * Runs the main looper, its clock following real time (the app works on other threads too),
     * until the condition holds; fails after timeoutMillis of the app's clock.
     */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = SystemClock.uptimeMillis() + timeoutMillis
        while (!condition()) {
            check(SystemClock.uptimeMillis() < end) { "Timed out waiting for the app." }
            idle(10)
        }
    }

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Thread.sleep(millis)
    }

    /** The texts that the screen shows, top to bottom. */
    fun shownTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView)

    fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

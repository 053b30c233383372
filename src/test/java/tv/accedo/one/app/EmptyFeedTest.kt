/*
 * Changes the backend's data before starting it. content.json gains an empty collection "nothing",
 * and the home page gets a copy of its second container, fed from that collection, between its
 * first two containers. The test expects the empty feed's "not available" text alongside the
 * carousel and grid items around it. The original backend is restored after the class.
 */
package tv.accedo.one.app

import backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page as [carousel, empty grid, grid]. */
@RunWith(RobolectricTestRunner::class)
class EmptyFeedTest {

    @Test
    fun anEmptyFeedShowsItsTextAndHidesNoOtherContainer() {
        val activity = LauncherTest.launch()
        TestBackend.idleUntil {
            TestBackend.shownTexts(activity).containsAll(listOf("Featured", "Movie 1", "This page is not available.", "New movies", "Movie 40"))
        }
    }

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Each pair maps a data file to a function that rewrites its text before the backend
            // serves it.
            backend = TestBackend.startWithData(
                "content.json" to { it.replaceFirst("\"collections\": {", "\"collections\": {\"nothing\": {\"title\": \"Nothing\", \"items\": []},") },
                "pages.json" to { text ->
                    val pages = JsonParser.parseString(text).asJsonObject
                    // The mobile template's containers, in page order.
                    val containers = pages["home"].asJsonObject["templates"].asJsonObject["mobile"].asJsonObject["containers"].asJsonArray
                    // deepCopy keeps the edits off containers[1], which stays on the page after
                    // the new container.
                    val empty = containers[1].deepCopy().asJsonObject.apply { addProperty("feed", "content/collections/nothing") }
                    // The copy's first child gets its own text.
                    empty["component"].asJsonObject["children"].asJsonArray[0].asJsonObject["properties"].asJsonObject.addProperty("text", "Nothing new")
                    // Page order is carousel, empty grid, original grid.
                    val all = JsonArray().apply { add(containers[0]); add(empty); add(containers[1]) }
                    pages["home"].asJsonObject["templates"].asJsonObject["mobile"].asJsonObject.add("containers", all)
                    pages.toString()
                },
            )
        }

        /**
         * Puts back the backend that was started before the data was changed.
         */
        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.restore(backend)
    }
}

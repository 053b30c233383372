package tv.accedo.one.app.search

import android.app.Activity
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend
import tv.accedo.one.dynamicui.components.page.OnePageView

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var activity: Activity

    @Before
    fun openSearchFromTheMenu() {
        activity = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        menu.selectedItemId = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "Search" }.itemId
        TestBackend.idleUntil { activity.findViewById<EditText>(R.id.search_edit)?.isShown == true }
    }

    private fun type(text: String) = activity.findViewById<EditText>(R.id.search_edit).setText(text)

    @Test
    fun typingAQueryShowsTheMatchingItemsAndTheirCount() {
        type("movie 1")
        TestBackend.idleUntil {
            TestBackend.shownTexts(activity).containsAll(listOf("11 results", "Movie 1", "Movie 10", "Movie 11"))
        }
        assertFalse("Movie 2" in TestBackend.shownTexts(activity))
    }

    @Test
    fun aQueryThatMatchesNothingShowsNoCount() {
        type("Movie 1")
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        type("nothing like this")
        // The page is rendered for the new query, then its feed comes back empty: the page's empty-feed text shows.
        TestBackend.idleUntil { "No results" in TestBackend.shownTexts(activity) }
        assertFalse(TestBackend.shownTexts(activity).any { it.matches(Regex("\\d+ results?")) || it.startsWith("Movie ") })
    }

    @Test
    fun anEmptiedFieldShowsWhatThePageGivesForNoQuery() {
        type("Movie 1")
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        type("  ")
        TestBackend.idleUntil { activity.findViewById<OnePageView>(R.id.page_view).tag == "" && "No results" in TestBackend.shownTexts(activity) }
        assertFalse(TestBackend.shownTexts(activity).any { it.matches(Regex("\\d+ results?")) || it.startsWith("Movie ") })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

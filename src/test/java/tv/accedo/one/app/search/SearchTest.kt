/*
 * Checks the search screen against the test backend: each test launches the app, switches the
 * bottom navigation to Search and types by setting the field's text. Results come after a typing
 * delay and a backend request, so assertions poll the shown texts with TestBackend.idleUntil. The
 * last test also counts /content/search requests to show that coming back to the screen searches
 * nothing again.
 */
package tv.accedo.one.app.search

import android.app.Activity
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.factory.ItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.dynamicui.components.page.OnePageView

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var activity: Activity

    @Before
    fun openSearchFromTheMenu() {
        activity = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        // Selects the item titled Search as a tap would; first throws if the menu has no such
        // item.
        menu.selectedItemId = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "Search" }.itemId
        // The field may not exist yet, hence the safe call; the wait ends only once it is actually
        // shown.
        TestBackend.idleUntil { activity.findViewById<EditText>(R.id.search_edit)?.isShown == true }
    }

    /**
     * Sets the whole text at once; the search runs later, so callers must wait for its result.
     */
    private fun type(text: String) = activity.findViewById<EditText>(R.id.search_edit).setText(text)

    @Test
    fun typingAQueryShowsTheMatchingItemsAndTheirCount() {
        // The lower-case query still matches titles spelled Movie, so matching ignores case.
        type("movie 1")
        TestBackend.idleUntil {
            TestBackend.shownTexts(activity).containsAll(listOf("11 results", "Movie 1", "Movie 10", "Movie 11"))
        }
        // Sharing the word Movie is not enough: Movie 2 must stay out.
        assertFalse("Movie 2" in TestBackend.shownTexts(activity))
    }

    @Test
    fun aQueryThatMatchesNothingShowsNoCount() {
        type("Movie 1")
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        type("nothing like this")
        // The page is rendered for the new query, then its feed comes back empty: the page's empty-feed text shows.
        TestBackend.idleUntil { "No results" in TestBackend.shownTexts(activity) }
        // The regex covers both 1 result and N results, and no title from the earlier query may
        // linger.
        assertFalse(TestBackend.shownTexts(activity).any { it.matches(Regex("\\d+ results?")) || it.startsWith("Movie ") })
    }

    @Test
    fun anEmptiedFieldShowsWhatThePageGivesForNoQuery() {
        type("Movie 1")
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        type("  ")
        // Two spaces count as no query: the page's tag must become the empty string and the page
        // shows its no-results text.
        TestBackend.idleUntil { activity.findViewById<OnePageView>(R.id.page_view).tag == "" && "No results" in TestBackend.shownTexts(activity) }
        assertFalse(TestBackend.shownTexts(activity).any { it.matches(Regex("\\d+ results?")) || it.startsWith("Movie ") })
    }

    @Test
    fun returningToTheShownQueryBeforeItsSearchRunsShowsItsResultsAgain() {
        type("Movie 1")
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        val page = activity.findViewById<OnePageView>(R.id.page_view)
        val shown = page.getChildAt(0)
        // No wait between the two edits, so Movie 2 is replaced before its delayed search runs.
        type("Movie 2")
        type("Movie 1")
        // The first child must be a new view, so the page is rendered again for Movie 1 rather
        // than left as it was.
        TestBackend.idleUntil { page.childCount > 0 && page.getChildAt(0) !== shown && TestBackend.shownTexts(activity).containsAll(listOf("11 results", "Movie 10")) }
    }

    @Test
    fun aSearchOpenedWithAQueryKeepsTheTextEnteredSinceWhenItsViewComesBack() {
        // The search screen sits in a child fragment manager of a top-level fragment; single fails
        // unless exactly one SearchFragment is there.
        val search = (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single { it is SearchFragment }
        // Opens search again with a query argument, which fills the field and searches Movie 1.
        NavHostFragment.findNavController(search).navigate(R.id.searchFragment, bundleOf("query" to "Movie 1"))
        TestBackend.idleUntil { "11 results" in TestBackend.shownTexts(activity) }
        type("Movie 40")
        // The singular form shows when one item matches.
        TestBackend.idleUntil { "1 result" in TestBackend.shownTexts(activity) }
        PlaybackTest.views(activity.window.decorView).filterIsInstance<ItemView>().first { it.isShown }.performClick()
        TestBackend.idleUntil { activity.findViewById<EditText>(R.id.search_edit)?.isShown != true }
        // Snapshot of the search requests so far, compared once the screen is back.
        val searched = TestBackend.requests("/content/search")
        activity.onBackPressed()
        TestBackend.idleUntil { activity.findViewById<EditText>(R.id.search_edit)?.isShown == true }
        // Past the typing delay, the text and its results are still there, and nothing was searched again.
        TestBackend.idle(600)
        // The field keeps the typed Movie 40, not the Movie 1 from the navigation argument.
        assertEquals("Movie 40", activity.findViewById<EditText>(R.id.search_edit).text.toString())
        assertTrue("1 result" in TestBackend.shownTexts(activity))
        assertEquals(searched, TestBackend.requests("/content/search"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

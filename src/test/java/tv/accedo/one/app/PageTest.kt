/*
 * Drives the launched main activity through Robolectric against the shared test backend and checks
 * what pages show: menu navigation, grid paging on scroll, season tabs, how often pages are
 * requested, and a page that fails to load. Every test starts on the first page, which has loaded
 * once "Featured" is on screen. Screens are read through TestBackend.shownTexts, which collects
 * the non-blank texts of shown text views. Waits go through TestBackend.idleUntil, which advances
 * the main looper in 10 ms steps and sleeps as long in real time, so work on other threads can
 * finish.
 */
package tv.accedo.one.app

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.tabs.MultiViewContainer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.dynamicui.components.page.OnePageView

@RunWith(RobolectricTestRunner::class)
class PageTest {
    /**
     * Reassigned by startOnTheFirstPage before each test.
     */
    private lateinit var activity: AppCompatActivity

    @Before
    fun startOnTheFirstPage() {
        activity = LauncherTest.launch() as AppCompatActivity
        // Navigation starts only after the home page has loaded, so later waits can't be met by
        // texts from a page still loading.
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
    }

    private fun openMenuItem(index: Int) {
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        // The index is zero-based, as in Menu.getItem, so 1 is the second item; an index past the
        // menu's size throws.
        menu.selectedItemId = menu.menu.getItem(index).itemId
    }

    @Test
    fun secondMenuItemOpensItsOwnPage() {
        openMenuItem(1)
        TestBackend.idleUntil { TestBackend.shownTexts(activity).containsAll(listOf("All movies", "Movie 1")) }
        // The home page's text is no longer shown, so the new page replaced it rather than being
        // laid over it.
        assertFalse("Featured" in TestBackend.shownTexts(activity))
    }

    /**
     * Keeps only titles such as "Movie 7", in screen order, so they can be compared with an
     * expected sequence.
     */
    private fun movies() = TestBackend.shownTexts(activity).filter { it.startsWith("Movie ") }

    @Test
    fun gridLoadsItsNextItemsWhenScrolled() {
        openMenuItem(1)
        TestBackend.idleUntil { "Movie 1" in TestBackend.shownTexts(activity) }
        // Before the scroll: the feed's first items in order, as many pages as fit on the screen, not all 40.
        val before = movies()
        // For example, if 12 titles fit, they must be exactly Movie 1 to Movie 12, with no gaps.
        assertEquals((1..before.size).map { "Movie $it" }, before)
        assertTrue(before.size < 40)

        // Scrolled to the end: the feed's last items in order, through the last one.
        val page = activity.findViewById<OnePageView>(R.id.page_view)
        // Scrolls again on every pass, because each loaded page makes the content longer and a
        // single scroll would stop short of later pages.
        TestBackend.idleUntil {
            page.scrollTo(0, Int.MAX_VALUE)
            "Movie 40" in movies()
        }
        val after = movies()
        // For example, with 10 titles shown after the scroll the range is 31..40, so the titles
        // must be the last ten in order, ending at Movie 40.
        assertEquals((41 - after.size..40).map { "Movie $it" }, after)
    }

    @Test
    fun aSeriesPageShowsItsSeasonsAsTabsAndTheSelectedSeasonsEpisodes() {
        (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController.navigate(R.id.pageFragment, bundleOf("pageId" to "series"))
        // Opens the series page directly through the navigation controller with pageId "series",
        // then waits for both tabs and the first season's first episode, which is the default
        // selection.
        TestBackend.idleUntil { TestBackend.shownTexts(activity).containsAll(listOf("Season 1", "Season 2", "Season 1, episode 1")) }
        // single() fails the test unless exactly one MultiViewContainer is found.
        val tabs = PlaybackTest.views(activity.window.decorView).filterIsInstance<MultiViewContainer>().single()
        (tabs.getChildAt(0) as TabLayout).getTabAt(1)!!.select()
        TestBackend.idleUntil { "Season 2, episode 1" in TestBackend.shownTexts(activity) }
        // Selecting Season 2 removes Season 1's episodes, so the container swaps its content
        // rather than adding to it.
        assertFalse("Season 1, episode 1" in TestBackend.shownTexts(activity))

        // Activated again, the container shows its new tabs' content in place of what it showed.
        val shown = tabs.getChildAt(1)
        // Child 1 was the content view before this call.
        tabs.onActivated()
        // The identity check waits for a new content view, not just for new texts, and Season 1's
        // episode showing again means the selection went back to the first tab.
        TestBackend.idleUntil { tabs.getChildAt(tabs.childCount - 1) !== shown && "Season 1, episode 1" in TestBackend.shownTexts(activity) }
        // Two children means the tab strip at index 0 plus one content view, so the old content
        // was removed and not kept beside the new.
        assertEquals(2, tabs.childCount)
    }

    @Test
    fun aPageIsRequestedOnceWhenItOpens() {
        // Counts earlier calls first, because the shared backend keeps counting across tests and
        // classes.
        val requested = TestBackend.requests("/pages/movies")
        openMenuItem(1)
        TestBackend.idleUntil { "Movie 1" in TestBackend.shownTexts(activity) }
        assertEquals(requested + 1, TestBackend.requests("/pages/movies"))
    }

    @Test
    fun aSecondStartRequestsItsFirstPageOnce() {
        // The first start's home request has already been counted, so only requests from the
        // second start add to it.
        activity.finish()
        val requested = TestBackend.requests("/pages/home")
        val again = LauncherTest.launch()
        TestBackend.idleUntil { TestBackend.shownTexts(again).containsAll(listOf("Featured", "Movie 1")) }
        assertEquals(requested + 1, TestBackend.requests("/pages/home"))
    }

    @Test
    fun aPageThatFailsToLoadShowsWhy() {
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // The backend doesn't know this page id, so the page must show the error title and its
        // explanation.
        host.navController.navigate(R.id.pageFragment, bundleOf("pageId" to "no-such-page"))
        TestBackend.idleUntil { "Page not found" in TestBackend.shownTexts(activity) }
        assertTrue("This page is not available." in TestBackend.shownTexts(activity))
    }

    companion object {
        /**
         * Runs once before any launch, so the API URL property already points at the test backend
         * when the app reads it.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

package tv.accedo.one.app.more

import android.app.Activity
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.app.iap.restore.RestorePurchaseDialog

/** On a tall phone, so that the whole list shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MoreTest {

    @Test
    fun theMoreTabShowsTheConfigsRowsAndItsSettingsAreStored() {
        val activity = openMore()
        val texts = TestBackend.shownTexts(activity)
        assertTrue(texts.containsAll(listOf("More", "Account", "Restore purchases", "Settings", "Autoplay", "Play the next episode", "Video quality", "Automatic", "English", "Svenska", "Help")))
        // Accounts are on and nobody is signed in: the button offers to log in.
        assertTrue("Log in" in texts)

        val preferences = (activity.application as OneApplication).graph.preferencesDataStore
        row(activity, "Autoplay").performClick()
        assertFalse(preferences.getBoolean("autoplay", true))
        assertFalse(row(activity, "Autoplay").findViewById<SwitchCompat>(R.id.switch_control).isChecked)
        (row(activity, "Video quality") as View).findViewWithText<RadioButton>("High").performClick()
        assertEquals("high", preferences.getValue("video_quality", "auto"))
    }

    @Test
    fun entriesOpenTheirSubItemsAndScreensAndHandOnTheirActions() {
        val activity = openMore()
        row(activity, "Help").performClick()
        TestBackend.idleUntil { "About" in TestBackend.shownTexts(activity) }
        val texts = TestBackend.shownTexts(activity)
        assertTrue(texts.containsAll(listOf("Help", "Website", "Help on your phone", "Scan the code")))
        // The text's markdown link and the address that it names are both links.
        val about = PlaybackTest.views(activity.window.decorView).filterIsInstance<TextView>().single { it.text.startsWith("Streaming for everyone.") }
        assertEquals(listOf("mailto:help@example.com", "http://localhost/terms"), (about.text as Spanned).let { text -> text.getSpans(0, text.length, URLSpan::class.java).sortedBy { text.getSpanStart(it) }.map { it.url } })
        assertTrue(activity.findViewById<View>(R.id.image_view).let { it is android.widget.ImageView && it.drawable != null })

        // An external link opens the web page viewer with its title.
        row(activity, "Website").performClick()
        TestBackend.idleUntil { activity.findViewById<View>(R.id.webview) != null }
        assertTrue("Website" in TestBackend.shownTexts(activity))

        activity.onBackPressed()
        activity.onBackPressed()
        TestBackend.idleUntil { "Restore purchases" in TestBackend.shownTexts(activity) }
        row(activity, "Restore purchases").performClick()
        TestBackend.idle(50)
        assertTrue((activity as FragmentActivity).supportFragmentManager.fragments.any { it is RestorePurchaseDialog })
    }

    private fun <T : View> View.findViewWithText(text: String): T {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        @Suppress("UNCHECKED_CAST")
        return found.first() as T
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Starts the app and opens the More tab of its menu. */
        fun openMore(activity: Activity = LauncherTest.launch()): Activity {
            TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
            val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
            menu.selectedItemId = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "More" }.itemId
            TestBackend.idleUntil { "Autoplay" in TestBackend.shownTexts(activity) }
            return activity
        }

        /** The shown row of the More list with this title. */
        fun row(activity: Activity, title: String): View {
            val lists = ArrayList<View>()
            activity.window.decorView.findViewsWithText(lists, title, View.FIND_VIEWS_WITH_TEXT)
            var view: View = lists.first { it.isShown && it is TextView }
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }
    }
}

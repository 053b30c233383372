package tv.accedo.one.app.epg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.epg.schedule.EpgDetailsFragmentArgs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.app.playback.VideoPlayerActivity

@RunWith(RobolectricTestRunner::class)
class EpgTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun openTheGuideFromTheMenu() {
        activity = LauncherTest.launch() as AppCompatActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        menu.selectedItemId = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "TV guide" }.itemId
    }

    private fun shown(vararg texts: String) = TestBackend.idleUntil { TestBackend.shownTexts(activity).containsAll(texts.toList()) }

    /** The visible view that shows the text, or its nearest clickable parent. */
    private fun clickable(text: String): View {
        fun find(view: View): TextView? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return generateSequence<View>(find(activity.window.decorView)) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    @Test
    fun theChannelOnAirPlaysFromItsProgrammesDetails() {
        shown("News 24", "Movies One", "Kids Club")
        // A channel lists its programmes that have not ended: the first is on air.
        val texts = TestBackend.shownTexts(activity)
        val onAir = texts.drop(texts.indexOf("Kids Club")).first { it in listOf("Cartoon Time", "Science Lab", "Story Hour") }
        // Each programme's start shows as a time of day, as the on-now list shows it.
        assertTrue(texts.any { it.matches(Regex("\\d\\d:\\d\\d")) } && texts.none { it.matches(Regex("\\d{4}-.*Z")) })
        clickable(onAir).performClick()
        shown("Kids Club", "Play", onAir)
        clickable("Play").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        assertEquals("channel-3", intent.getStringExtra("videoId"))
        assertEquals("Live", intent.getStringExtra("itemType"))
    }

    @Test
    fun inAHalfHourTimeZoneTodaysProgrammesRunToMidnight() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
        try {
            val guide = ProgramListViewModel(activity.application)
            guide.loadSchedules()
            TestBackend.idleUntil { guide.state.value == ProgramListViewModel.State.ALL_SCHEDULES_LOADED }
            val midnight = LocalDate.now(ZoneOffset.of("+05:30")).plusDays(1).atStartOfDay(ZoneOffset.of("+05:30")).toInstant().toEpochMilli()
            assertTrue(guide.getSchedules().values.all { programmes -> programmes.any { it.scheduleEndsAtEpoch >= midnight } })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aChannelWithoutProgrammesSaysSo() {
        shown("News 24")
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        host.navController.navigate(R.id.epgDetailsFragment, EpgDetailsFragmentArgs("no-such-channel", "").toBundle())
        shown("No programmes", "Nothing is on this channel on this day.")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

package tv.accedo.one.app

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.accedo.one.app.customview.SplashView
import tv.accedo.one.app.navigation.views.OneBottomNavigationView
import tv.accedo.one.app.navigation.views.OneTopNavigationView

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherShowsTheMenuAndTheFirstPageOfTheBackendsConfig() {
        val activity = launch()
        assertTrue(activity.application is OneApplication)
        assertTrue(activity.findViewById<SplashView>(R.id.splash_view).isShowing)

        // The first page: the carousel and the grid of the stand-in's home page, with their items.
        TestBackend.idleUntil {
            TestBackend.shownTexts(activity).containsAll(listOf("Featured", "Movie 1", "Movie 2", "New movies", "Movie 40", "Movie 39"))
        }
        val menu = activity.findViewById<OneBottomNavigationView>(R.id.navigation_view).menu
        assertEquals(listOf("Home", "Movies", "Series", "More"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertTrue(menu.getItem(0).isChecked)
    }

    @Test
    @Config(qualifiers = "television")
    fun onTelevisionsTheMenuIsTheTopBar() {
        val activity = launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        val topBar = activity.findViewById<android.view.View>(R.id.navigation_view)
        assertTrue(topBar is OneTopNavigationView)
        assertTrue(TestBackend.shownTexts(activity).containsAll(listOf("Home", "Movies", "Series", "More")))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Starts the activity that the manifest names as the launcher. */
        fun launch(): Activity {
            // androidx keeps the factory of AndroidViewModels, with the application it was made
            // with, in a static: one application per process, but a new one per test here.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
                .apply { isAccessible = true }.set(null, null)
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }
    }
}

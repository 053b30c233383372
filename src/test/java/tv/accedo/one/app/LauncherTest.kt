package tv.accedo.one.app

import android.app.Activity
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.accedo.one.app.customview.SplashView

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherStartsThroughTheApplicationAndShowsItsFirstScreen() {
        val activity = launch()
        assertTrue(activity.application is OneApplication)
        assertTrue(activity.findViewById<SplashView>(R.id.splash_view).isShowing)
    }

    companion object {
        /** Starts the activity that the manifest names as the launcher. */
        fun launch(): Activity {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }
    }
}

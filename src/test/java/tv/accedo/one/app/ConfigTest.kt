package tv.accedo.one.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun configIsRestoredFromStorageOnTheNextStartWhenTheBackendIsDown() {
        val application = RuntimeEnvironment.getApplication() as OneApplication
        val first = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(first) }

        TestBackend.down {
            // The next start of the app: a new object graph, and no backend.
            application.onCreate()
            val activity = LauncherTest.launch()
            // The menu comes from the stored config and translations; the page can't load.
            TestBackend.idleUntil { "No connection" in TestBackend.shownTexts(activity) }
            assertTrue(TestBackend.shownTexts(activity).containsAll(listOf("Home", "Movies", "More")))
            assertEquals(6, application.graph.configRepository.s3ConfigOrDefault.apiConfiguration.pageSize)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

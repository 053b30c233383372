package tv.accedo.one.app

import org.junit.Assert.assertEquals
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
        LauncherTest.launch()
        TestBackend.idleUntil { application.graph.configRepository.isInitialized() }

        TestBackend.down {
            application.onCreate()
            LauncherTest.launch()
            val configRepository = application.graph.configRepository
            TestBackend.idleUntil { configRepository.isInitialized() }
            assertEquals("home", configRepository.configOrDefault.pages["HOME"])
            assertEquals(6, configRepository.s3ConfigOrDefault.apiConfiguration.pageSize)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

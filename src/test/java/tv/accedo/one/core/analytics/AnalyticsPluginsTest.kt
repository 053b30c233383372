package tv.accedo.one.core.analytics

import app.binding.bindingContextOf
import com.comscore.streaming.AdvertisementMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.analytics.comscore.ComscoreAnalyticsPlugin
import tv.accedo.one.analytics.nielsen.NielsenAnalyticsPlugin
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.player.akamai.OneAkamaiPlayerView

/** The config's analytics plugins, created at start, get the app's events through OneAnalytics. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsPluginsTest {

    @Test
    fun theConfigsPluginsGetTheEventsTheyTrack() {
        val graph = startApp()
        assertEquals(listOf("comscore", "nielsen"), graph.analytics.plugins.map { it.second.key })
        // An event that no plugin tracks goes nowhere; an unknown key creates no plugin.
        track(graph, "action.unknown")
        assertNull(graph.pluginFactory.createAnalyticsPlugin(AnalyticsConfig(enabled = true, key = "unknown")))

        // comScore's streaming session needs its native core, which this host lacks: the SDK's
        // error is logged and the next plugin still gets the event.
        track(graph, "playback.requested")
        assertNull(plugin<ComscoreAnalyticsPlugin>(graph).streamingAnalytics)
        assertEquals("movie-1", plugin<NielsenAnalyticsPlugin>(graph).nielsenSdk!!.metadata.last().getString("assetid"))
    }

    @Test
    fun aPluginAfterARepeatedKeyStarts() {
        val edited = TestBackend.startWithConfig { it.replace("{\"enabled\": true, \"key\": \"nielsen\"", "{\"enabled\": true, \"key\": \"comscore\"}, {\"enabled\": true, \"key\": \"nielsen\"") }
        try {
            assertEquals(listOf("comscore", "nielsen"), startApp().analytics.plugins.map { it.second.key })
        } finally {
            TestBackend.restore(edited)
        }
    }

    @Test
    fun aPlayedItemIsRequestedAndCompletesOnce() {
        val graph = startApp()
        val comscore = plugin<ComscoreAnalyticsPlugin>(graph)
        track(graph, "playback.play")
        val seen = mutableListOf<String>()
        graph.analytics.plugins += object : AnalyticsPlugin {
            override fun track(event: String, properties: Map<String, String>, propertiesOverrides: Map<String, String>, eventNameOverrides: Map<String, String>) { seen += event }
        } to AnalyticsConfig(enabled = true, key = "seen", events = mapOf("playback.requested" to emptyList(), "playback.complete" to emptyList()))

        // Nielsen loads the played item; comScore, before it, opened its session and dropped the one before.
        val nielsen = plugin<NielsenAnalyticsPlugin>(graph).nielsenSdk!!
        val fragment = PlaybackTest.open("movie-2")
        TestBackend.idleUntil { nielsen.metadata.isNotEmpty() }
        assertEquals("movie-2", nielsen.metadata.last().getString("assetid"))
        assertNull(comscore.currentlySetMetadata)
        // The player reports the end twice, the second time once it has released the stream.
        PlaybackTest.playBehindTheLicenceCheck(fragment) { fragment.playbackProgress?.ended?.value == true }
        TestBackend.idleUntil { !graph.analytics.eventChannelBusy }
        assertEquals(listOf("playback.requested", "playback.complete"), seen)
    }

    @Test
    fun comscoreKeepsAPlaybacksContentMetadataAndAnAdKeepsItFromRestarting() {
        val graph = startApp()
        val comscore = plugin<ComscoreAnalyticsPlugin>(graph)
        track(graph, "playback.requested")
        track(graph, "playback.play")
        val first = comscore.contentMetadata
        assertSame(first, comscore.currentlySetMetadata)
        // A second play keeps the latest content for later, but the playback isn't restarted.
        track(graph, "playback.play")
        assertNotSame(first, comscore.contentMetadata)
        assertSame(first, comscore.currentlySetMetadata)

        track(graph, "playback.requested")
        assertNull(comscore.contentMetadata)
        track(graph, "playback.adStart", bindingContextOf("ad", mapOf("type" to "pre-roll", "duration" to 30)))
        track(graph, "playback.play")
        assertNotNull(comscore.contentMetadata)
        assertTrue(comscore.currentlySetMetadata is AdvertisementMetadata)
        track(graph, "playback.complete")
        assertNull(comscore.currentlySetMetadata)
        assertNull(comscore.contentMetadata)
    }

    @Test
    fun nielsenMeasuresContentAdsAndPausesOfAPlayback() {
        val graph = startApp()
        val activity = org.robolectric.Robolectric.setupActivity(android.app.Activity::class.java)
        val player = object : OneAkamaiPlayerView(activity) {
            override val isPlaying = true
            override val currentPosition = 12_400
            override val duration = 600_000
        }
        val nielsen = plugin<NielsenAnalyticsPlugin>(graph)
        val sdk = nielsen.nielsenSdk!!
        assertEquals("stand-in", sdk.appInfo.getString("appid"))
        assertEquals("dcr", sdk.appInfo.getString("sfcode"))

        track(graph, "playback.requested")
        assertEquals("Movie 1", sdk.metadata.last().getString("title"))
        assertEquals("600", sdk.metadata.last().getString("length"))
        assertTrue(sdk.playing)
        track(graph, "playback.adPodStart")
        track(graph, "playback.adStart", bindingContextOf("ad", mapOf("type" to "mid-roll", "id" to "ad-7")))
        assertEquals("midroll", sdk.metadata.last().getString("type"))
        assertEquals("ad-7", sdk.metadata.last().getString("assetid"))
        // Inside a pod, the content comes back only when the pod is over.
        track(graph, "playback.adComplete")
        assertEquals("midroll", sdk.metadata.last().getString("type"))
        track(graph, "playback.adPodComplete")
        assertEquals("content", sdk.metadata.last().getString("type"))

        // While it plays, the player's position goes to Nielsen in whole seconds.
        graph.analytics.setVideoPlayer(activity, player, null)
        track(graph, "playback.play")
        TestBackend.idleUntil { sdk.playhead == 12L }
        track(graph, "playback.pause")
        assertTrue(!sdk.playing)
        val loaded = sdk.metadata.size
        track(graph, "playback.resume")
        assertEquals(loaded + 1, sdk.metadata.size)
        track(graph, "playback.complete")
        assertTrue(sdk.ended)

        // ID3 tags reach Nielsen only when they are Nielsen's.
        nielsen.onId3DataReceived("www.nielsen.com/X100zdCIGeIlgZnkYj6UvQ==/")
        nielsen.onId3DataReceived("www.example.com/tag")
        assertEquals(1, sdk.id3Tags.size)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Starts the app and waits until its config has created the plugins. */
        fun startApp(): AppGraph {
            val activity = LauncherTest.launch()
            val graph = (activity.application as OneApplication).graph
            TestBackend.idleUntil { graph.analytics.plugins.isNotEmpty() && "Movie 39" in TestBackend.shownTexts(activity) }
            return graph
        }

        inline fun <reified T> plugin(graph: AppGraph): T = graph.analytics.plugins.map { it.first }.filterIsInstance<T>().single()

        /** Tracks the event for the item movie-1 (10 minutes long), and waits until the plugins have had it. */
        fun track(graph: AppGraph, event: String, vararg values: app.binding.BindingContextLoader) {
            var context: BindingContext = BindingContextHolder.root
                .withValues(ContentItem(hashMapOf("id" to "movie-1", "title" to "Movie 1")))
                .withValues(bindingContextOf("player", mapOf("duration" to 600, "position" to 12)))
            values.forEach { context = context.withValues(it) }
            // The app's own events (screen views) go first.
            TestBackend.idleUntil { !graph.analytics.eventChannelBusy }
            graph.analytics.track(event, context)
            TestBackend.idle(20)
            TestBackend.idleUntil { !graph.analytics.eventChannelBusy }
        }
    }
}

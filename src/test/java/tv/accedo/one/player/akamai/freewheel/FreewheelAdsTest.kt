package tv.accedo.one.player.akamai.freewheel

import app.consent.ConsentManagementFactory
import app.player.ExoVideoView
import backend.AdsHandler
import kotlinx.coroutines.runBlocking
import model.AdBreakInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.app.playback.VideoPlayerFragment
import tv.accedo.one.core.model.content.AdvertisementVastVmap
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoAds.AdEvent
import tv.accedo.one.player.akamai.controls.CustomSeekBar

/** The config's FreeWheel ads in the player, against the ad server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FreewheelAdsTest {
    private val adEvents = mutableListOf<AdEvent>()

    @Test
    fun onFireTvAMidrollWithItsBidPlaysItsBreakWithItsBeaconsAndTheSeekBarMarksIt() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        val fragment = PlaybackTest.open("movie-2")
        playWithAds(fragment) { fragment.playbackProgress?.ended?.value == true }

        assertEquals(listOf(AdEvent.AD_POD_START, AdEvent.AD_START, AdEvent.AD_COMPLETE, AdEvent.AD_POD_COMPLETE), adEvents)
        val request = AdsHandler.requests.last()
        // The bid's targeting stands in the request's parameters.
        assertEquals(listOf("90750", "stand-in-app", "movie-2-ads", "1ks2x7", "bid-movie-2"), listOf(request["nw"], request["csid"], request["caid"], request["amznbid"], request["amzniid"]))
        // The descriptor's VAST ads read as the VAST/VMAP kind.
        assertTrue(fragment.player.playbackInfo!!.advertisements.single() is AdvertisementVastVmap)
        val cuePoints = (fragment.player.playerControlsOverlay.seekBar as CustomSeekBar).adCuePoints
        assertEquals(listOf(4.0), cuePoints.map { it.timePosition })
        // Impression, creative event and end; an empty asset location falls back to the content's.
        TestBackend.idleUntil { beacons("101").size == 3 }
        val impression = beacons("101").single { it["cn"] == "defaultImpression" }
        val end = beacons("101").single { it["cn"] == "adEnd" }
        assertEquals(listOf("1", "mid-1", "4"), listOf(impression["init"], impression["slid"], impression["ct"]))
        assertEquals("complete", beacons("101").single { it["cn"] == null }["creid"])
        assertEquals(listOf("movie-2-ads", "movie-2-ads"), listOf(impression, end).map { it["creative.assetLocation"] })
    }

    @Test
    fun theAdRequestFollowsTheUsersOptOutOfSale() {
        // The consent factory keeps one plugin per process, but each test here has an app of its own.
        ConsentManagementFactory::class.java.getDeclaredField("cachedPlugin").apply { isAccessible = true }.set(null, null)
        val fragment = PlaybackTest.open("movie-2")
        (fragment.requireActivity().application as OneApplication).graph.preferencesDataStore.putBoolean("ccpa", true)
        val requests = AdsHandler.requests.size
        playWithAds(fragment) { AdsHandler.requests.size > requests }
        assertEquals("1-YN", AdsHandler.requests.last()["_fw_us_privacy"])
    }

    private fun beacons(adId: String) = AdsHandler.beacons.filter { it["adId"] == adId && it["path"] == "beacon" }

    /** Plays with ads, recording the ad events. */
    private fun playWithAds(fragment: VideoPlayerFragment, until: () -> Boolean) {
        val plugin = fragment.player.oneAkamaiFreewheelPlugin!!
        plugin.addListener(object : VideoAds.Listener {
            override fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: VideoAds.AdInfo) {
                adEvents += event
            }
        })
        Companion.playWithAds(fragment, until)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Past the licence check the player hands its resource to the ad plugin, then plays it from where it starts. */
        fun playWithAds(fragment: VideoPlayerFragment, until: () -> Boolean) {
            val resource = AdBreakInfo(fragment.player.currentVideoStream!!.url, null)
            runBlocking { fragment.player.oneAkamaiFreewheelPlugin!!.onResourceReady(resource) }
            (fragment.player.videoPlayerView as ExoVideoView).startPlayback(resource)
            PlaybackTest.playBehindTheLicenceCheck(fragment, until)
        }
    }
}

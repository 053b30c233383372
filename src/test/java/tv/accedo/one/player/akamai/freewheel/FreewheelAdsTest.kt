package tv.accedo.one.player.akamai.freewheel

import android.content.pm.PackageManager
import ads.AdCuePoint
import ads.AdsEventListener
import ads.AdsInfo
import ads.freewheel.FreewheelAdView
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
    private val adErrors = mutableListOf<String>()

    @Test
    fun aMidrollPlaysItsBreakWithItsBeaconsAndTheSeekBarMarksIt() {
        val fragment = PlaybackTest.open("movie-2")
        playWithAds(fragment) { fragment.playbackProgress?.ended?.value == true }

        assertEquals(listOf(AdEvent.AD_POD_START, AdEvent.AD_START, AdEvent.AD_COMPLETE, AdEvent.AD_POD_COMPLETE), adEvents)
        val request = AdsHandler.requests.last()
        assertEquals(listOf("90750", "stand-in-app", "movie-2-ads", "1-NN"), listOf(request["nw"], request["csid"], request["caid"], request["_fw_us_privacy"]))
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
    fun aFireTvBidsTargetingReachesTheAdRequestAndARefusedBidLeavesItOut() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        val withBid = PlaybackTest.open("movie-2")
        playWithAds(withBid) { AdsHandler.requests.any { it["caid"] == "movie-2-ads" } }
        val request = AdsHandler.requests.last { it["caid"] == "movie-2-ads" }
        assertEquals(listOf("1ks2x7", "bid-movie-2"), listOf(request["amznbid"], request["amzniid"]))

        // The stand-in has no bid for this ad break: the ads are requested without targeting.
        val refused = PlaybackTest.open("s1e1")
        playWithAds(refused) { AdsHandler.requests.any { it["caid"] == "s1e1-ads" } }
        assertTrue(AdsHandler.requests.last { it["caid"] == "s1e1-ads" }.keys.none { it.startsWith("amzn") })
    }

    @Test
    fun withoutAnAdResponseTheContentPlays() {
        val fragment = PlaybackTest.open("movie-1")
        playWithAds(fragment) { fragment.playbackProgress?.ended?.value == true }
        assertEquals(emptyList<AdEvent>(), adEvents)
        assertTrue(adErrors.single(), "404" in adErrors.single())
    }

    @Test
    fun aPrerollWhoseBeaconsFailStillPlaysAndTheContentFollows() {
        val fragment = PlaybackTest.open("s1e1")
        playWithAds(fragment) { AdEvent.AD_POD_COMPLETE in adEvents && fragment.player.currentPosition >= 2000 }
        assertEquals(AdEvent.AD_POD_START, adEvents.first())
        TestBackend.idleUntil { beacons("201").size == 3 }
    }

    private fun beacons(adId: String) = AdsHandler.beacons.filter { it["adId"] == adId && it["path"] == "beacon" }

    /** Plays with ads, recording the ad events and errors. */
    private fun playWithAds(fragment: VideoPlayerFragment, until: () -> Boolean) {
        val plugin = fragment.player.oneAkamaiFreewheelPlugin!!
        plugin.addListener(object : VideoAds.Listener {
            override fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: VideoAds.AdInfo) {
                adEvents += event
            }
        })
        (plugin.manager as FreewheelAdView).addEventListener(errorsOnly())
        Companion.playWithAds(fragment, until)
    }

    private fun errorsOnly() = object : AdsEventListener<AdCuePoint> {
        override fun onAdsError(errorMessage: String) { adErrors += errorMessage }
        override fun onAdsLoaded(adsInfo: AdsInfo) {}
        override fun onAdsStarted(adCuePoint: AdCuePoint) {}
        override fun onAdsTapped() {}
        override fun onAdsPlayheadUpdate(adPlayhead: Int) {}
        override fun onAdsPaused() {}
        override fun onAdsResumed() {}
        override fun onAdsEnded() {}
        override fun onAdBreakStarted() {}
        override fun onAdBreakEnded() {}
        override fun onAllPostrollsEnded() {}
        override fun onPauseContentRequested() {}
        override fun onResumeContentRequested() {}
        override fun onListenerRegistered() {}
        override fun onAdBufferingStarted() {}
        override fun onAdBufferingEnded() {}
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

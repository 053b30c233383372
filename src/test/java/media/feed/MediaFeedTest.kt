/*
 * Tests how MediaItemFactory turns media JSON or RSS-style feed JSON into an item, and how
 * PlayerIntents carries that item through a playback intent into an ExoPlayer MediaItem. The DRM
 * configuration, with the request headers from AppSettings, reaches the MediaItem only by this
 * path. Malformed input is expected to give an item with a null URL, not an exception.
 */
package media.feed

import com.akamai.amp.media.exowrapper2.drm.DrmScheme
import com.google.android.exoplayer2.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.util.MediaItemFactory
import player.util.PlayerIntents
import settings.AppSettings

@RunWith(RobolectricTestRunner::class)
class MediaFeedTest {

    @Test
    fun mediaJsonBecomesAPlayableDrmItem() {
        AppSettings.getInstance().requestProperties = mapOf("X-Token" to "t1")
        // Of the three sources, the first HLS one wins over the MP4 listed before it and over the
        // second HLS one. Of the two key systems, Widevine is chosen.
        val media = """{"media": {"title": "Intro", "poster": "https://img.test/p.jpg", "duration": "60",
            "source": [{"src": "https://media.test/v.mp4", "type": "video/mp4"},
                       {"src": "https://media.test/v.m3u8", "type": "application/x-mpegURL"},
                       {"src": "https://media.test/other.m3u8", "type": "application/x-mpegURL"}],
            "keys": {"com.microsoft.playready": {"serverURL": "https://drm.test/pr"},
                     "com.widevine.alpha": {"serverURL": "https://drm.test/wv"}},
            "track": [{"type": "text/vtt", "src": "https://media.test/en.vtt", "language": "en", "kind": "captions"}]}}"""

        val item = MediaItemFactory.fromEncodedMedia(media)
        assertEquals("https://media.test/v.m3u8", item.url)
        assertEquals(DrmScheme.WIDEVINE, item.drmScheme)
        assertEquals("https://img.test/p.jpg", item.thumbnailUrl)

        val intent = PlayerIntents.buildPlaybackIntent(item)
        // The DRM settings are read from the intent, so the item and its intent must be passed
        // together.
        val drm = PlayerIntents.toMediaItem(item, intent).playbackProperties!!.drmConfiguration!!
        assertEquals(C.WIDEVINE_UUID, drm.uuid)
        assertEquals("https://drm.test/wv", drm.licenseUri.toString())
        assertEquals(mapOf("X-Token" to "t1"), drm.requestHeaders)
    }

    @Test
    fun clearUrlGetsNoDrmAndMalformedMediaGivesNoUrl() {
        val clear = MediaItemFactory.fromUrl("https://media.test/clear.mp4")
        val item = PlayerIntents.toMediaItem(clear, PlayerIntents.buildPlaybackIntent(clear))
        // A plain URL gives playback properties with no DRM configuration.
        assertNull(item.playbackProperties!!.drmConfiguration)

        // Truncated JSON yields an item whose URL is null.
        assertNull(MediaItemFactory.fromEncodedMedia("{\"media\": ").url)
    }

    @Test
    fun rssFeedPrefersHlsAndFallsBackToTheFirstMp4() {
        // Builds a one-item feed whose media-content entry number i has the URL ".../i", so an
        // expected "/1" means the second entry.
        fun feed(vararg types: String) = """{"channel": {"item": {"guid": "g1", "media-group": {
            "media-title": "Episode", "media-content": [${types.mapIndexed { i, type ->
                """{"@attributes": {"type": "$type", "url": "https://media.test/$i"}}""" }.joinToString()}]}}}}"""

        val hls = MediaItemFactory.parseString(feed("video/mp4", "application/x-mpegURL"))
        assertEquals("https://media.test/1", hls.url)
        assertEquals("Episode", hls.title)
        // With no HLS entry, the first MP4 (index 0) is used.
        assertEquals("https://media.test/0", MediaItemFactory.parseString(feed("video/mp4", "video/mp4")).url)
        // A channel with no item gives no URL.
        assertNull(MediaItemFactory.parseString("{\"channel\": {}}").url)
    }
}

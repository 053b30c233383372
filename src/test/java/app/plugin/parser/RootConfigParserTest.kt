/*
 * Feeds JSON player config to RootConfigParser and checks both the PlayerConfigHolder singleton it
 * fills and the section objects its parse methods build. The holder is process-wide and outlives
 * each parser. The second and third tests therefore set fields first, to see whether a parse
 * overwrote them or left them alone.
 */
package app.plugin.parser

import app.config.PlayerConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RootConfigParserTest {

    /**
     * Flags come both as quoted strings (autoplay, captioning) and as JSON booleans
     * (fullscreen.enabled), and both forms are expected to be read.
     */
    private val config = """{
        "autoplay": "true",
        "fullscreen": {"enabled": true},
        "controls": {"mode": "auto", "admode": "none"},
        "captioning": {"enabled": "false"},
        "media": {"title": "Intro", "src": "https://media.test/intro.m3u8", "type": "application/x-mpegURL"},
        "feed": {"url": "https://feed.test/rss"},
        "ima": {"enabled": "true", "adTagUrl": "https://ads.test/tag", "ppid": "p1"},
        "freewheel": {"enabled": "true", "networkId": "42", "serverUrl": "//fw.test/ad/g/1", "profileId": "prof"},
        "nielsendcr": {"data": {"appid": "A1", "other": "x"}, "events": {"video": {"title": "Intro"}, "ad": {"type": "preroll"}}},
        "omniture": {"heartbeat": {"trackingServer": "track.test", "publisher": "pub"}},
        "params": {"token": "t1", "hd": true},
        "comscorestreamsense": {"publisherId": "123", "appName": "One", "persistent": {"c3": "one", "ns_site": "app"}},
        "mediaanalytics": {"config": "https://ma.test/beacon.xml", "dimensions": {"title": "Intro", "device": 7}},
        "googleanalytics": {"trackingId": "UA-1"}
    }"""

    @Test
    fun configFillsTheHolderAndEachSection() {
        val parser = RootConfigParser()
        parser.parse(config)
        // The same holder instance is returned in every test, so values from an earlier parse can
        // still be in it.
        val holder = PlayerConfigHolder.getInstance()

        assertTrue(holder.autoplay)
        assertTrue(holder.fullscreen)
        assertFalse(holder.captioning)
        assertEquals("auto", holder.controlsMode)
        assertEquals("https://media.test/intro.m3u8", holder.media.getSources()[0].getSrc())
        assertEquals("https://feed.test/rss", holder.feedUrl)
        // A feed URL without media data sets hasFeedUrl but not hasData.
        assertTrue(parser.hasFeedUrl && !parser.hasData)
        assertTrue(holder.imaEnabled && holder.freewheelEnabled && holder.nielsenEnabled && holder.googleAnalyticsEnabled)

        assertEquals("https://ads.test/tag", parser.parseIma().label)
        // true gives the Freewheel network id; false gives the IMA ppid.
        assertEquals("42", parser.getAdIdentifier(true))
        assertEquals("p1", parser.getAdIdentifier(false))
        val freewheel = parser.parseFreewheel()
        // The network id string 42 is also parsed to the number 42, and the scheme-relative server
        // URL gets http: in front.
        assertEquals(42, freewheel.count)
        assertEquals("http://fw.test/ad/g/1", freewheel.name)
        // Only the keys that each kind of metadata allows are copied.
        val nielsen = parser.parseNielsen()
        // appid is kept and other is dropped, while the event sections fill the asset and video
        // metadata.
        assertEquals(mapOf("appid" to "A1"), nielsen.appMetadata.metadata)
        assertEquals(mapOf("title" to "Intro"), nielsen.assetMetadata.metadata)
        assertEquals(mapOf("type" to "preroll"), nielsen.videoMetadata.metadata)
        assertEquals("track.test", parser.parseOmniture().trackingServer)
        // Query params keep their JSON types: hd stays a Boolean and token a String.
        assertEquals(mapOf("token" to "t1", "hd" to true), holder.queryParams.params)
        assertEquals("123", parser.parseComscore().appInfo.publisherId)
        assertEquals(mapOf("c3" to "one", "ns_site" to "app"), parser.parseComscore().persistent)
        // Media analytics dimensions become strings, so the number 7 turns into "7".
        assertEquals(mapOf("title" to "Intro", "device" to "7"), parser.parseMediaAnalytics().params)
        assertEquals("UA-1", parser.parseGoogleAnalytics().value)
    }

    @Test
    fun malformedConfigIsLoggedAndLeavesTheHolderAsItWas() {
        val holder = PlayerConfigHolder.getInstance()
        holder.autoplay = true
        holder.feedUrl = "https://feed.test/earlier"
        val parser = RootConfigParser()
        // The JSON is cut off. Parsing fails, rootJson stays null, and the holder keeps the values
        // set above.
        parser.parse("{\"autoplay\": \"false\", ")
        assertNull(parser.rootJson)
        assertTrue(holder.autoplay)
        assertEquals("https://feed.test/earlier", holder.feedUrl)
    }

    @Test
    fun missingSectionsGiveDefaultsAndAutoplayTurnsOff() {
        val holder = PlayerConfigHolder.getInstance()
        holder.autoplay = true
        val parser = RootConfigParser()
        // With no keys at all, autoplay is written as false rather than left as it was. Missing
        // sections give nulls and empty maps.
        parser.parse("{}")
        assertFalse(holder.autoplay)
        assertFalse(parser.hasMedia)
        assertNull(parser.parseOmniture().trackingServer)
        assertNull(parser.parseGoogleAnalytics().value)
        assertTrue(parser.parseComscore().persistent.isEmpty())
    }
}

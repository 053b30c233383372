/*
 * Tests the QoE analytics plugin end to end against a loopback HttpServer. The server serves the
 * collector's configuration, time and IP lookup, and records each batch of events posted to
 * /events/. The test adds a plugin pointed at the server, waits for its event collector, and plays
 * a movie with ads until every configured event type has arrived. It then checks the ad
 * impression's fields and that the ad break ended before playback completed.
 */
package tv.accedo.one.analytics.pritenix.akamai

import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pritenix.android.collector.basecollector.event_collector.collector.CommonEvents
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.player.akamai.freewheel.FreewheelAdsTest
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The config's QoE plugin collects the player's events and sends them to a loopback data collector. */
@RunWith(RobolectricTestRunner::class)
class PriteNixAkamaiTest {
    /**
     * Port 0 lets the system pick a free port, and url reads it back after binding.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url get() = "http://127.0.0.1:${server.address.port}/"
    /**
     * Handler threads add to this list while the test thread reads it, so it is copy-on-write.
     */
    private val sent = CopyOnWriteArrayList<JsonObject>()
    /**
     * These types are both the ones the served configuration lists and the ones the test waits
     * for.
     */
    private val types = listOf("Pritenix_Loaded", "Play_Request", "Ad_Break_Start", "Ad_Impression", "Ad_Break_End", "Playback_Start", "Playback_Complete")

    @Before
    fun startServer() {
        // broker_url is a JSON string that holds an object, and it points the collector at this
        // server's /events path.
        route("/config") {
            """{"configuration_id":"cfg","connector_list":"dz-connector-test","customer_code":"customer","broker_url":"{\"url\":\"${url}events\"}",
              "data_collector":{"port":${server.address.port},"url":"127.0.0.1"},
              "events":{"metdata":["session_id","adPartner","adCreativeId","wrapperSystems","adClickUrl","adTimeOffset"],"types":[${types.joinToString(",") { """{"name":"$it"}""" }}],"flux_data":[],"interval":600000}}"""
        }
        // Each request gets the current time, because route computes the answer on every call.
        route("/getEpochMillis") { """{"epoch_millis":${System.currentTimeMillis()}}""" }
        route("/json/") { """{"status":"success","city":"Testville","query":"127.0.0.1"}""" }
        // Each batch is a JSON array of events, and the reply acknowledges every event_id that was
        // received.
        server.createContext("/events/") { exchange ->
            val batch = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonArray.map { it.asJsonObject }
            sent.addAll(batch)
            val body = """{"status_code":"200","items":[${batch.joinToString(",") { """{"event_id":${it["event_id"]}}""" }}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // A device names its networks; Robolectric's default ones have no type name.
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).allNetworkInfo.forEach {
            ReflectionHelpers.setField(it, "mTypeName", if (it.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
        // Set before the plugin is created in the test, so the collector looks up its IP at this
        // server.
        System.setProperty(CommonEvents.IP_API_URL_PROPERTY, "${url}json/")
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun aPlaybackWithItsAdBreakIsCollectedAndSent() {
        // The plugin's configuration id and base URL point at the /config route of this server.
        val plugin = addPlugin(buildJsonObject { put("configID", JsonPrimitive("cfg")); put("url", JsonPrimitive(url)) }) as PriteNixAkamaiAnalyticsPlugin
        val fragment = PlaybackTest.open("movie-2")
        // Playback with ads starts only once the plugin has its event collector.
        TestBackend.idleUntil { plugin.eventCollector != null }
        // Ad playback runs until every configured type has been sent.
        FreewheelAdsTest.playWithAds(fragment) { types.all { type -> type in sentTypes() } }

        // The ad's impression carries what the FreeWheel ad says of itself.
        val impression = sent.first { it["event"].asJsonObject["type"].asString == "Ad_Impression" }.toString()
        // The whole impression JSON is the failure message, so a missing field shows what was
        // sent.
        assertTrue(impression, listOf("\"Freewheel\"", "9001", "StandInWrapper", "/ads/click/101", "\"adTimeOffset\":4").all { it in impression })
        // The ad break must end before playback completes.
        assertTrue(sentTypes().indexOf("Ad_Break_End") < sentTypes().indexOf("Playback_Complete"))
    }

    private fun sentTypes() = sent.map { it["event"].asJsonObject["type"].asString }

    /** Starts the app, and has its plugin factory create the plugin, which the app's analytics then tell of each player. */
    private fun addPlugin(properties: kotlinx.serialization.json.JsonObject): Any {
        // Waits for the home page's "Featured" text before the graph and its plugin factory are
        // used.
        val main = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(main) }
        val graph = (main.application as OneApplication).graph
        val config = AnalyticsConfig(enabled = true, key = "pritenix", properties = properties)
        val plugin = graph.pluginFactory.createAnalyticsPlugin(config)!!
        graph.analytics.plugins += plugin to config
        return plugin
    }

    /**
     * Answers every request on the path with status 200 and the text computed for that request.
     */
    private fun route(path: String, answer: () -> String) = server.createContext(path) { exchange ->
        val body = answer().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /**
         * One backend serves every test in the class.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}

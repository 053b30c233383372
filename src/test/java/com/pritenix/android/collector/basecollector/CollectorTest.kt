/*
 * Runs the collector against an HttpServer on a free loopback port. The server answers config,
 * server time, IP lookup and event requests, and records each posted batch. startServer registers
 * the routes, names the device networks and points the IP lookup at the server through a system
 * property. Tests then drive a connector, a processor or the time offset, and await polls the main
 * looper until a condition holds. failNextBatch and acknowledge shape the event endpoint's next
 * answers and are read on server threads.
 */
package com.pritenix.android.collector.basecollector

import android.net.ConnectivityManager
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pritenix.android.collector.basecollector.connection_manager.DZBeaconConnector
import com.pritenix.android.collector.basecollector.connection_manager.HTTPConnectionManager
import com.pritenix.android.collector.basecollector.event_collector.collector.CommonEvents
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventProcessor
import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType
import com.pritenix.android.collector.basecollector.model.PritenixConfig
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse
import com.pritenix.android.collector.basecollector.model.dz_events.Event
import com.pritenix.android.collector.basecollector.sqLiteDb.SqLiteFunctions
import com.pritenix.android.collector.basecollector.util.DzRuntimeException
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage
import com.pritenix.android.collector.basecollector.v2.utils.EventBuilder
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The collector's job against a loopback data collector: config, IP lookup, batches, retries. */
@RunWith(RobolectricTestRunner::class)
class CollectorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port; url reads the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url get() = "http://127.0.0.1:${server.address.port}/"
    /**
     * The server's handler threads add to this list while the test thread reads it.
     */
    private val batches = CopyOnWriteArrayList<JsonArray>()
    @Volatile private var failNextBatch = false
    @Volatile private var acknowledge = true

    /**
     * The config names only Play_Request and Pause as event types and lists the allowed metadata
     * fields; the first test's filtering checks rest on these. broker_url sends batches to /events
     * on this server.
     */
    private val beacon get() = """{"configuration_id":"cfg","connector_list":"dz-connector-test",
        "broker_url":"{\"url\":\"${url}events\"}","customer_code":"customer",
        "data_collector":{"port":${server.address.port},"url":"127.0.0.1"},
        "events":{"metdata":["session_id","city","osVersion","custom_events_all","custom_metadata_all"],
        "types":[{"name":"Play_Request"},{"name":"Pause"}],"flux_data":["numberOfVideos"],"interval":600000}}"""

    @Before
    fun startServer() {
        // Id cfg gets the full config, bad gets an empty JSON object, and any other id gets a 404,
        // so both kinds of failure can be tested.
        route("/config") { query -> if (query == "configuration_id=cfg") 200 to beacon else if (query == "configuration_id=bad") 200 to "{}" else 404 to "" }
        // Server time is five seconds ahead of the device, so the stored offset comes out
        // positive.
        route("/getEpochMillis") { 200 to """{"epoch_millis":${System.currentTimeMillis() + 5000}}""" }
        route("/json/") { 200 to """{"status":"success","city":"Testville","query":"127.0.0.1"}""" }
        server.createContext("/events/") { exchange ->
            val batch = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonArray
            batches.add(batch)
            // Read and cleared in one step, so only the next batch fails.
            val failed = failNextBatch.also { failNextBatch = false }
            val items = if (!acknowledge) "" else batch.joinToString(",") { """{"event_id":${it.asJsonObject["event_id"]}}""" }
            // A failed batch gets a 500 with no body. Otherwise each received event_id is echoed
            // in items, and items stays empty while acknowledge is off.
            val body = (if (failed) "" else """{"status_code":"200","items":[$items]}""").toByteArray()
            // HttpServer takes -1 as the length of a response that has no body.
            exchange.sendResponseHeaders(if (failed) 500 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // A device names its networks; Robolectric's default ones have no type name.
        app.getSystemService(ConnectivityManager::class.java).allNetworkInfo.forEach {
            // All other networks are named MOBILE, so every network has a type name.
            ReflectionHelpers.setField(it, "mTypeName", if (it.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
        System.setProperty(CommonEvents.IP_API_URL_PROPERTY, "${url}json/")
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun eventsAreFilteredEnrichedBatchedAndResentAfterAFailedSend() {
        val collector = object : DZEventCollector() {
            override fun configure() {}
            override fun onTimer(data: EventMessage) = data
        }
        val connector = object : DZBeaconConnector() {
            override fun createEventCollector() = collector.apply { init(app) }
        }
        var connected: DZEventCollector? = null
        // An error during connect is rethrown, so a failed connection ends the test.
        connector.setConfig(PritenixConfig("cfg", url)).connect(listener({ connected = it }, { throw it }))
        await { connected === collector }

        failNextBatch = true
        collector.addEvent(EventBuilder.build(EventType.PLAY_REQUEST))
        await { batches.size == 1 }
        Thread.sleep(500)
        // SEEK_START is not among the config's types, and the blank-named custom event is dropped.
        // The second batch therefore holds only the resent Play_Request and Custom_Like.
        collector.addEvent(EventBuilder.build(EventType.SEEK_START))
        collector.addCustomEvent(Event(" ", null))
        collector.addCustomEvent(Event("Like", JSONArray().put(JSONObject().put("k", "v"))))
        await { batches.size == 2 }

        val (request, like) = batches[1].map { it.asJsonObject }
        assertEquals(listOf("Play_Request", "Custom_Like"), listOf(request, like).map { it["event"].asJsonObject["type"].asString })
        // The resent event keeps the failed one's event_id, so it is the kept event, not a new
        // one.
        assertEquals(batches[0][0].asJsonObject["event_id"], request["event_id"])
        assertEquals("customer", request["customer_code"].asString)
        assertEquals("Testville", request["geo_location"].asJsonObject["city"].asString)
        // Only fields named in the config appear: session_id in the user details and
        // numberOfVideos in the metrics.
        assertEquals(setOf("session_id"), request["user_details"].asJsonObject.keySet())
        assertEquals(setOf("numberOfVideos"), request["event"].asJsonObject["metrics"].asJsonObject.keySet())
        assertTrue(request["ops_metadata"].asJsonObject["server_ts_millis_offset"].asLong > 0)
        assertEquals("v", like["custom"].asJsonObject["k"].asString)

        // A batch that is answered without an acknowledgement isn't sent again at once: it goes with the next event.
        acknowledge = false
        collector.addEvent(EventBuilder.build(EventType.PAUSE))
        await { batches.size == 3 }
        // The processor's HTTP manager is reached by reflection so the test can wait until the
        // unacknowledged send has finished before adding the next event.
        val manager = ReflectionHelpers.getField<HTTPConnectionManager>(ReflectionHelpers.getField(collector, "dzEventProcessor"), "httpConnectionManager")
        await { !manager.isInEventSendingProcess }
        acknowledge = true
        collector.addEvent(EventBuilder.build(EventType.PLAY_REQUEST))
        await { batches.size == 4 }
        // The unacknowledged Pause is sent again, ahead of the new event, in the same batch.
        assertEquals(listOf("Pause", "Play_Request"), batches[3].map { it.asJsonObject["event"].asJsonObject["type"].asString })
        collector.release()
    }

    @Test
    fun aRetryReportedByTheDataCollectorIsStoredAndResent() {
        val processor = DZEventProcessor(app, CommonEvents(app, null))
        processor.initCommonMetadata()
        processor.setBeaconResponse(BeaconResponse().apply { brokerUrl = """{"url":"${url}events"}""" })
        // Status 513 with a retry_msg stores that event as one SQLite row. A later send posts it
        // and empties the table, and the wait allows 15 seconds for this.
        processor.onNewMessage("""{"status_code":"513","retry_msg":"{\"event_id\":\"stored\",\"event\":{\"type\":\"Pause\"}}"}""")
        assertEquals(1, SqLiteFunctions(app).numberOfRows())
        await(15_000) { batches.any { b -> b.any { it.asJsonObject["event_id"].asString == "stored" } } }
        await { SqLiteFunctions(app).numberOfRows() == 0 }
        processor.release()
    }

    @Test
    fun aConfigThatIsMissingUnknownOrUnreadableIsRefused() {
        val connector = object : DZBeaconConnector() {
            override fun createEventCollector() = object : DZEventCollector() {
                override fun configure() {}
                override fun onTimer(data: EventMessage) = data
            }.apply { init(app) }
        }
        // An empty id fails at once in setConfig. An unknown id (404) and a readable but empty
        // config both reach onError after connect.
        assertThrows(DzRuntimeException::class.java) { connector.setConfig(PritenixConfig("", url)) }
        for (id in listOf("unknown", "bad")) {
            var error: Throwable? = null
            connector.setConfig(PritenixConfig(id, url)).connect(listener({ throw AssertionError("connected") }, { error = it }))
            await { error != null }
        }
    }

    @Test
    fun theServerTimeOffsetCountsHalfTheRoundTrip() {
        val connector = object : DZBeaconConnector() {
            override fun createEventCollector(): DZEventCollector = throw UnsupportedOperationException()
        }
        // Asked at 1000, answered at 1200: the server's 5000 was its time 100 ms before the answer came.
        connector.getServerTime(5000L, 1000, 1200)
        // The round trip is 1200 - 1000 = 200 ms, and half of it is 100. So the server time at the
        // answer is 5000 + 100 = 5100, and the offset is 5100 - 1200 = 3900.
        assertEquals(3900L, CommonEvents.getOffsetTime())
        // The offset is static, so it is reset to 0 for the tests that follow.
        CommonEvents.saveOffsetTime(0)
    }

    private fun route(path: String, answer: (String?) -> Pair<Int, String>) = server.createContext(path) { exchange ->
        val (status, text) = answer(exchange.requestURI.query)
        val body = text.toByteArray()
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun listener(success: (DZEventCollector) -> Unit, error: (Throwable) -> Unit) = object : DZBeaconConnector.ConnectionListener {
        override fun onSuccess(eventCollector: DZEventCollector) = success(eventCollector)
        override fun onError(t: Throwable) = error(t)
    }

    /**
     * Fails with "timed out" after millis. Between checks it idles the main looper and sleeps 50
     * ms so posted tasks and server threads can run.
     */
    private fun await(millis: Long = 5_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}

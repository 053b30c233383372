/*
 * Records what the mParticle analytics plugin passes to the mParticle SDK. A subclass of MParticle
 * installed through MParticle.setInstance, with a proxy user, collects events, screens, login
 * requests and consent into lists and fields. The test starts the app, adds a plugin built from an
 * AnalyticsConfig to the app's analytics, and then sends tracked actions through it. Each
 * assertion reads the recorded calls in the order in which they were tracked.
 */
package tv.accedo.one.analytics.mparticle

import app.binding.bindingContextOf
import com.mparticle.BaseEvent
import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.MParticleTask
import com.mparticle.consent.ConsentState
import com.mparticle.identity.BaseIdentityTask
import com.mparticle.identity.IdentityApi
import com.mparticle.identity.IdentityApiRequest
import com.mparticle.identity.IdentityApiResult
import com.mparticle.identity.MParticleUser
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.analytics.AnalyticsPluginsTest.Companion.startApp
import tv.accedo.one.core.analytics.AnalyticsPluginsTest.Companion.track
import tv.accedo.one.app.TestBackend
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentType

/** What the mParticle plugin hands the mParticle SDK, seen through the SDK's test hook (MParticle.setInstance). */
@RunWith(RobolectricTestRunner::class)
class MParticleTest {
    /**
     * Each list or field is filled by one overridden SDK method, and the assertions read them
     * back.
     */
    private val events = mutableListOf<BaseEvent>()
    private val screens = mutableListOf<Pair<String, Map<String, String>>>()
    private val logins = mutableListOf<IdentityApiRequest>()
    private var consent: ConsentState? = null

    /**
     * A dynamic proxy stands in for the user interface. It keeps the last consent state passed to
     * setConsentState, answers getId with 7, and returns null for every other method.
     */
    private val user = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MParticleUser::class.java)) { _, method, args ->
        if (method.name == "setConsentState") consent = args[0] as ConsentState
        if (method.name == "getId") 7L else null
    } as MParticleUser

    /**
     * Only these SDK calls are recorded: login stores its request and returns a new
     * BaseIdentityTask, and Identity() returns the object that holds the proxy user.
     */
    private val sdk = object : MParticle() {
        val identity = object : IdentityApi() {
            override fun getCurrentUser() = user
            override fun login(request: IdentityApiRequest?): MParticleTask<IdentityApiResult> = BaseIdentityTask().also { logins += request!! }
        }
        override fun Identity() = identity
        override fun logEvent(event: BaseEvent) { events += event }
        override fun logScreen(name: String, attributes: Map<String, String>?) { screens += name to attributes!! }
    }

    @Test
    fun eventsScreensLoginAndConsentReachMParticle() {
        MParticle.setInstance(sdk)
        val graph = startApp()
        // events maps each action to the value keys that are sent with it, valueOverrides are
        // templates over the binding context, and eventTypeMap chooses each action's mParticle
        // event type.
        val config = AnalyticsConfig(
            enabled = true,
            key = "mparticle",
            events = mapOf("action.play" to listOf("userId"), "action.pause" to emptyList(), "screen.view" to emptyList(), "action.login" to listOf("userId")),
            valueOverrides = mapOf("title" to "{{item.title | upcase}}", "userId" to "{{user.id}}"),
            eventNameOverrides = mapOf("action.play" to "Video Played"),
            properties = kotlinx.serialization.json.Json.parseToJsonElement("""{"eventTypeMap": {"action.play": "Navigation", "action.pause": "NotAType"}}"""),
        )
        graph.analytics.plugins += graph.pluginFactory.createAnalyticsPlugin(config)!! to config
        // The proxy user's id 7 is published into the binding context under
        // analytics.mParticle.userId.
        assertEquals(7L, BindingContextHolder.bindingContext.valueAt("analytics.mParticle.userId"))
        val user = bindingContextOf("user", mapOf("id" to "u-1"))

        track(graph, "action.play", user)
        // single() holds because only action.play has been tracked at this point.
        val play = events.single() as MPEvent
        assertEquals("Video Played", play.eventName)
        assertEquals(MParticle.EventType.Navigation, play.eventType)
        // The title template applies the upcase filter to item.title, which gives "MOVIE 1".
        assertEquals("MOVIE 1", play.info!!["title"])
        assertEquals("u-1", play.info!!["userId"])
        // An event type that mParticle doesn't know is sent as Other.
        track(graph, "action.pause")
        assertEquals(MParticle.EventType.Other, (events.last() as MPEvent).eventType)

        // screen.view is sent to logScreen, named by the screen's title.
        track(graph, "screen.view", bindingContextOf("screen", mapOf("title" to "Account")))
        assertTrue(screens.any { it.first == "Account" })
        // action.login becomes an identity login with the userId value as CustomerId.
        track(graph, "action.login", user)
        assertEquals("u-1", logins.single().userIdentities[MParticle.IdentityType.CustomerId])

        // No answer counts as opted out; an answer without opting out gives consent.
        assertTrue(consent!!.gdprConsentState!![MParticleAnalyticsPlugin.CCPA_CONSENT_AGREEMENT_V3]!!.isConsented.not())
        // Consent reaches the proxy user through setConsentState, which replaces the recorded
        // state.
        graph.analytics.applyConsent(ConsentManagementPlugin.ConsentState(ConsentType.CCPA, optedOutOfSale = false))
        assertTrue(consent!!.gdprConsentState!![MParticleAnalyticsPlugin.CCPA_CONSENT_AGREEMENT_V3]!!.isConsented)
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

/*
 * Sends app analytics events to the mParticle SDK and keeps the SDK user's consent state in line
 * with the user's sale opt-out choice. Construction reads the API credentials from the buildtime
 * config file and an optional event-type map from the runtime analytics config. Only when the
 * credentials decode does it start the SDK, apply consent and publish the mParticle user id into
 * the shared binding context. Each later tracking entry point returns early when credentials are
 * absent. Events pass through convertProperties, which keeps only the keys configured for that
 * event plus the default keys, before going to login, logout, screen logging or a custom event.
 */
package tv.accedo.one.analytics.mparticle

import android.app.Activity
import android.app.Application
import app.binding.bindingContextOf
import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.mparticle.consent.GDPRConsent
import com.mparticle.consent.ConsentState
import com.mparticle.identity.IdentityApiRequest
import config.BuildtimeConfig
import analytics.EventDefaults
import app.ext.ContextUtils
import components.json.JsonSupport
import java.util.Date
import logging.AppLogger
import player.util.AmpUtils
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Analytics Plugin that uses the mParticle Android SDK to track analytics.
 */
class MParticleAnalyticsPlugin(
        private val application: Application,
        val analyticsConfig: AnalyticsConfig
) : AnalyticsPlugin, ConsentPlugin {
    /**
     * Null when the buildtime config has no decodable credentials; this plugin then never starts
     * the SDK, and the tracking methods do nothing.
     */
    private val buildtimeProps: MParticleBuildtimeProperties?
    private val runtimeProps: MParticleRuntimeProperties?

    init {
        // Any failure, whether reading the file or a missing key or secret field, is caught here
        // and leaves the plugin disabled.
        buildtimeProps = try {
            ContextUtils.readBuildtimeConfig(application, BuildtimeConfig.FILE_NAME)
                    .let { JsonSupport.json().decodeFromString(MParticleBuildtimeProperties.serializer(), it) }
        } catch (e: Exception) {
            AppLogger.warn("mParticle: no apiKey and secret found in buildtime config. Not initializing.")
            null
        }

        // The !! turns a missing properties object into an exception, so an absent object and a
        // malformed one both end in null.
        runtimeProps = try {
            analyticsConfig.properties!!
                    .let { JsonSupport.json().decodeFromJsonElement(MParticleRuntimeProperties.serializer(), it) }
        } catch (e: Exception) {
            AppLogger.info("mParticle: no properties in runtime config. Using EventType.Other in all cases.")
            null
        }

        if (buildtimeProps != null) {
            val builder =
                    MParticleOptions.builder(application)
                    .credentials(buildtimeProps.key, buildtimeProps.secret)
                    .androidIdDisabled(false)
                    .enableUncaughtExceptionLogging(true)
            // Debuggable builds report to the development environment with verbose logging; other
            // builds use production with an upload interval of 60.
            if (ContextUtils.isDebuggable(application)) {
                builder.environment(MParticle.Environment.Development)
                builder.logLevel(MParticle.LogLevel.VERBOSE)
            } else {
                builder.environment(MParticle.Environment.Production)
                builder.uploadInterval(60)
            }
            MParticle.start(builder.build())
            // Runs right after start, so a consent entry is recorded even before consentState is
            // ever assigned, and that counts as not consented.
            applyCcpa()

            // The id is stored in the binding context under the analytics key as mParticle.userId,
            // either at once or when the identity state changes.
            onMParticleUserIdReady {
                BindingContextHolder.context.update(
                        bindingContextOf("analytics", mapOf("mParticle" to mapOf("userId" to it)))
                )
            }
        }
    }

    /**
     * Calls back at once with the current user's id if there is one; otherwise it registers a
     * listener that is not removed here, so it can also fire on later identity changes. With no
     * SDK instance the callback is never called.
     */
    private fun onMParticleUserIdReady(callback: (Long) -> Unit) = MParticle.getInstance()?.Identity()?.also {
        val userId = it.getCurrentUser()?.id

        if (userId != null) {
            callback(userId)
        } else {
            it.addIdentityStateListener { user, _ ->  callback(user.id) }
        }
    }

    /**
     * Adds nothing to the interface's default playback tracking.
     */
    override fun track(
            activity: Activity?,
            player: VideoPlayer?,
            adPlugins: List<VideoAds>?,
            item: ContentItem?,
            s3Config: S3Config
    ) {
        super<AnalyticsPlugin>.track(activity, player, adPlugins, item, s3Config)
    }

    /**
     * Properties are filtered here only to get the login customer id; screen views pass the
     * unfiltered map, and other events are filtered again inside trackCustomEvent.
     */
    override fun track(
            event: String,
            properties: Map<String, String>,
            propertiesOverrides: Map<String, String>,
            eventNameOverrides: Map<String, String>) {

        if (buildtimeProps == null) {
            return
        }

        val processedProperties = convertProperties(event, properties, propertiesOverrides)

        // Login sends a new identity request whose customer id is the filtered userId, or an empty
        // string if that key was missing or not allowed for the event.
        when (event) {
            "action.login" -> IdentityApiRequest.withEmptyUser()
                    .email(null) // remove email
                    .customerId(processedProperties["userId"] ?: "")
                    .build()
                    .let { MParticle.getInstance()?.Identity()?.login(it) }
            "action.logout" -> MParticle.getInstance()?.Identity()?.logout()
            "screen.view" -> {
                // A screen view is logged only when screenTitle is present and non-empty, and the
                // title becomes the screen name; otherwise nothing is sent.
                properties["screenTitle"]
                        ?.takeIf { it.isNotEmpty() }
                        ?.let {
                            MParticle.getInstance()
                                    ?.logScreen(it, properties)
                        }
            }
            else -> trackCustomEvent(event, properties, propertiesOverrides, eventNameOverrides)
        }
    }

    /**
     * Each assignment re-applies consent right away, so the mParticle user picks up the latest
     * opt-out answer.
     */
    override var consentState: ConsentManagementPlugin.ConsentState? = null
        set(value) {
            field = value
            applyCcpa()
        }

    private fun applyCcpa() {
        if (buildtimeProps == null) {
            return
        }

        // Consented only when the user answered without opting out of sale, so a null state or no
        // answer means opted out. mParticle 5.11 has no CCPA consent: it is kept as a consent
        // for the CCPA agreement's purpose.
        val ccpaConsent = GDPRConsent.builder(consentState?.optedOutOfSale == false)
                .document(CCPA_CONSENT_AGREEMENT_V3)
                .hardwareId("IDFA:" + AmpUtils.getAndroidId(application.applicationContext))
                .timestamp(Date().time)
                .build()

        // This local shadows the property, which is why the log line below reads
        // this.consentState.
        val consentState = ConsentState.builder().addGDPRConsentState(CCPA_CONSENT_AGREEMENT_V3, ccpaConsent).build()
        MParticle.getInstance()?.Identity()?.currentUser?.setConsentState(consentState)
        AppLogger.log("mParticle: CCPAConsent builder is taking ${this.consentState} in the settings")
    }

    /**
     * Keeps only the keys listed for the event in analyticsConfig.events plus the default keys,
     * then lets allowed overrides replace or add values. Example: events["play"] = [id],
     * properties {id=1, x=2}, overrides {id=9, y=3} gives {id=9} when x and y are not default
     * keys.
     */
    private fun convertProperties(event: String, properties: Map<String, String>, overrides: Map<String, String>): Map<String, String> {
        val allowedPropertiesForEvent = (analyticsConfig.events[event] ?: emptyList()) + EventDefaults.defaults().keys
        val processedProperties = properties.filterKeys { it in allowedPropertiesForEvent }
                .toMutableMap()
        overrides.filterKeys { it in allowedPropertiesForEvent }.forEach { (k, v) -> processedProperties[k] = v }
        return processedProperties
    }

    override fun crash(throwable: Throwable) {
        if (buildtimeProps == null) {
            return
        }

        // The attributes hold the localized message (empty if null) and the cause's string form,
        // which is "null" when there is no cause.
        HashMap<String, String>().apply {
            this["localizedMessaged"] = throwable.localizedMessage ?: ""
            this["cause"] = throwable.cause.toString()
        }.let {
            MParticle.getInstance()?.logError(throwable.message ?: "", it)
        }
    }

    override fun flush() {
        super<AnalyticsPlugin>.flush()
    }

    override val mandatoryEvents: List<String> get() = super<AnalyticsPlugin>.mandatoryEvents

    /**
     * Logs under the override name for this event if there is one, else under the event name
     * itself, with the filtered properties as attributes.
     */
    override fun trackCustomEvent(event: String, properties: Map<String, String>, propertiesOverrides: Map<String, String>, eventNameOverrides: Map<String, String>) {
        if (buildtimeProps == null) {
            return
        }

        val processedProperties = convertProperties(event, properties, propertiesOverrides)

        val name = eventNameOverrides[event] ?: event
        // Missing runtime properties, a missing map entry or a name that is not an EventType
        // constant all fall back to Other. For example, {"share": "Social"} gives Social, while
        // "social" gives Other because valueOf is case-sensitive.
        val type = try {
            MParticle.EventType.valueOf(runtimeProps!!.eventTypeMap[event]!!)
        } catch (e: Exception) {
            MParticle.EventType.Other
        }
        MPEvent.Builder(name, type)
                .customAttributes(processedProperties)
                .build()
                .let { MParticle.getInstance()?.logEvent(it) }
    }

    companion object {
        /**
         * Used both as the purpose key and as the document of the consent entry built in
         * applyCcpa.
         */
        const val CCPA_CONSENT_AGREEMENT_V3 = "ccpa_consent_agreement_v3"

        @JvmField
        val FACTORY = object : AnalyticsPlugin.Factory {
            override fun create(application: Application, analyticsConfig: AnalyticsConfig) =
                    MParticleAnalyticsPlugin(application, analyticsConfig)
        }
    }
}

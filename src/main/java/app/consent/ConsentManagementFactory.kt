package app.consent

import app.binding.bindingContextOf
import app.ext.toConsentPayload
import logging.AppLogger
import plugins.PluginFactory
import billing.AuthRepository
import billing.ConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

/**
 * Builds the plugin from the first enabled config entry and feeds its state changes into the
 * binding context, user token and analytics.
 */
class ConsentManagementFactory(
    private val pluginFactory: PluginFactory,
    private val configRepository: ConfigRepository,
    private val analytics: OneAnalytics,
    private val authRepository: AuthRepository
) {
    private var currentConsent: ConsentManagementPlugin.ConsentState? = null

    fun createPlugin(): ConsentManagementPlugin? {
        if (cachedPlugin == null) {
            val config =
                configRepository.s3ConfigOrDefault.features.consentManagement.firstOrNull { it.enabled }

            cachedPlugin = config?.let {
                pluginFactory.createConsentManagementPlugin(it)?.also { plugin ->
                    plugin.consentState.observeForever { it: ConsentManagementPlugin.ConsentState ->
                        // Refresh app context and user token
                        it.data?.let { data -> BindingContextHolder.context.update(data.toConsentPayload()) }
                        // The token refresh runs in the background on every state change,
                        // including the first.
                        GlobalScope.launch(Dispatchers.IO) {
                            AppLogger.info("Consent state has changed. Updating user token.")
                            authRepository.refreshUserToken()
                        }

                        // The first state only applies consent; opt-out and change events are
                        // tracked only for later states.
                        if (currentConsent == null) {
                            // Initial setup
                            analytics.applyConsent(it)
                        } else {
                            // Read here so the launched coroutine tracks the values of this state.
                            val consentType = it.consentType
                            val optOut = it.optOut

                            // Apply settings
                            analytics.applyConsent(it)

                            GlobalScope.launch(Dispatchers.Default) {
                                // Only track changes that follow the initial consent state
                                when (consentType) {
                                    ConsentManagementPlugin.ConsentType.GDPR -> {
                                        analytics.track(
                                            "action.gdprOptOut",
                                            BindingContextHolder.bindingContext.bind(
                                                bindingContextOf(
                                                    "user",
                                                    mapOf(
                                                        "gdprOptOut" to optOut
                                                    )
                                                )
                                            )
                                        )
                                    }
                                    ConsentManagementPlugin.ConsentType.CCPA -> {
                                        analytics.track(
                                            "action.ccpaOptOut",
                                            BindingContextHolder.bindingContext.bind(
                                                bindingContextOf(
                                                    "user",
                                                    mapOf(
                                                        "ccpaOptOut" to optOut
                                                    )
                                                )
                                            )
                                        )
                                    }
                                    else -> {}
                                }

                                // Sent on every later change, after any opt-out event; other
                                // consent types send only this event.
                                analytics.track(
                                    "action.consentChange",
                                    BindingContextHolder.bindingContext
                                )
                            }
                        }
                        // Set last, so the null check above sees only the first emission as
                        // initial.
                        currentConsent = it
                    }
                }
            }
        }

        return cachedPlugin
    }

    companion object {
        /**
         * Kept in the companion, so every factory instance shares one plugin and one observer; a
         * null config leaves it null and the next call tries again.
         */
        private var cachedPlugin: ConsentManagementPlugin? = null
    }
}

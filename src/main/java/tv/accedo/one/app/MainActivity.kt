package tv.accedo.one.app

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ext.hasAccounts
import app.ext.hasIap
import app.ext.sendAmazonCapabilitiesBroadcast
import com.hallmarkchannel.awe.R
import tv.accedo.one.app.iap.IAPValidationService
import kotlinx.coroutines.launch
import logging.AppLogger
import network.ApiResponse
import tv.accedo.one.app.dialogs.NoInternetBannerListener
import tv.accedo.one.app.dialogs.OneLegalDialogFragment
import tv.accedo.one.app.navigation.views.NavigationController
import tv.accedo.one.app.navigation.views.NavigationView
import tv.accedo.one.core.databinding.TemplateContextHolder
import tv.accedo.one.core.model.config.Style

/**
 * The launcher activity: shows the splash while the app loads its configuration from the backend,
 * or restores it from the last start when the backend can't be reached, then the config's menu
 * (a bottom bar on phones, a top bar on TVs) with the first item's screen.
 */
class MainActivity : AppCompatActivity() {

    private val graph get() = (application as OneApplication).graph
    private val navigationController by lazy {
        NavigationController(graph.configRepository, graph.epgRepository, graph.navigationListenerFactory)
    }

    /** The user's answer to the notification permission goes to the push plugins. */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        graph.pushNotificationPlugins.forEach { it.onPostNotificationPermissionResponse(granted) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        NoInternetBannerListener(this)
        OneApplication.onConfigLoading()
        lifecycleScope.launch { loadConfig() }
    }

    private suspend fun loadConfig() {
        val configRepository = graph.configRepository
        // The stored values are restored first, so they can't overwrite the fresh ones.
        configRepository.job?.join()
        configRepository.refreshBootstrap()
        val responses = listOf(
            configRepository.refreshConfig(),
            configRepository.refreshMenu(),
            configRepository.refreshTranslations(),
        )
        if (responses.all { it is ApiResponse.Success } || configRepository.isInitialized()) {
            showMenu()
            startPlugins()
            OneApplication.onConfigLoaded()
            // Store purchases that were paid but not yet validated are validated now.
            if (graph.configRepository.s3ConfigOrDefault.hasIap()) IAPValidationService.start(this)
            // On Fire TV the launcher hears of the app's sign-in or play entry point.
            sendAmazonCapabilitiesBroadcast(graph.userDataStore.isLoggedIn, graph.configRepository.s3ConfigOrDefault.hasAccounts(), javaClass.name)
            showTermsIfNotAgreed()
        } else {
            AppLogger.warn("The configuration could neither be loaded nor restored.")
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Terms shown at the start must be agreed to before the app is used.
        if (fragment is OneLegalDialogFragment && fragment.tag == TERMS_TAG) fragment.setOnCancelListener { finish() }
    }

    /** The terms, to agree to, when the config shows them at the start and their version isn't agreed yet. */
    private fun showTermsIfNotAgreed() {
        val terms = graph.configRepository.s3ConfigOrDefault.general.legal.termsAndConditions
        if ("appStart" in terms.displayLocations && graph.preferencesDataStore.termsAndConditionsVersion() != terms.version &&
            supportFragmentManager.findFragmentByTag(TERMS_TAG) == null
        ) {
            OneLegalDialogFragment.newInstance("CONFIRM").show(supportFragmentManager, TERMS_TAG)
        }
    }

    /**
     * The config's plugins: the consent plugin asks for consent if the user hasn't answered, and on
     * Android 13 and later the push plugins hear whether notifications are allowed.
     */
    private suspend fun startPlugins() {
        graph.setupPlugins()
        graph.consentManagementFactory.createPlugin()?.takeUnless { it.hasUserConsented() }
            ?.requestUserToConsent(this) { action, optedOut -> AppLogger.info("Consent: $action, opted out: $optedOut") }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && graph.pushNotificationPlugins.isNotEmpty()) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun showMenu() {
        val navigationView = findViewById<android.view.View>(R.id.navigation_view) as NavigationView
        navigationView.applyStyle(graph.configRepository.configOrDefault.menus.style)
        navigationController.setup(navigationView, supportFragmentManager, R.id.main_container, R.xml.main_navigation, -1)
        // Pages set the menu's style of their template.
        TemplateContextHolder.state.observeChanges().observe(this) { state ->
            (state.valueAt("menus.style") as? Style)?.let { navigationView.applyStyle(it) }
        }
    }

    private companion object {
        const val TERMS_TAG = "terms"
    }
}

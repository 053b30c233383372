/*
 * Keeps the app configuration, menu, bootstrap, locales and translations in memory, saves each one
 * in a DataStorage, and pushes parts of them into the shared binding context and the translation
 * cache. When the object is built, a coroutine restores the saved values in a set order. Locales
 * come first so that currentLocale is resolved before the translations key is built; then come
 * translations, the config (with its theme, menus, navigation bar and S3 config), the bootstrap
 * and the menu. The refresh methods fetch fresh copies on the IO dispatcher, then save, store and
 * apply them, and report the result through the ResponseHandler. refreshBootstrap instead only
 * logs when it fails.
 */
package billing

import android.app.Application
import android.graphics.Color
import app.ext.ContextUtils
import app.ext.normalizeHexColor
import app.binding.bindingContextOf
import app.user.PreferencesDataStore
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import network.ApiResponse
import network.ConfigService
import network.ResponseHandler
import network.ServiceVariationFactory
import secure.storage.DataStorage
import secure.storage.load
import secure.storage.save
import translation.TranslationCache
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.Bootstrap
import tv.accedo.one.core.model.config.NavigationBar
import tv.accedo.one.core.model.config.OneConfig
import tv.accedo.one.core.model.config.OneLocales
import tv.accedo.one.core.model.config.OneMenu
import tv.accedo.one.core.model.config.OneMenus
import tv.accedo.one.core.model.config.OneDictionary
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.Theme

/**
 * Loads, stores and applies the app configuration, bootstrap, menu, locales and translations.
 */
open class ConfigRepository constructor(
    private val application: Application,
    private val responseHandler: ResponseHandler,
    private val configService: ConfigService,
    private val persistentStorage: DataStorage,
    private val preferencesDataStore: PreferencesDataStore,
    private val serviceVariationFactory: ServiceVariationFactory,
    private val defaultLocale: String,
) {
    /**
     * Each of these stays null until it is restored from storage or fetched; isInitialized checks
     * all six.
     */
    private var s3Config: S3Config? = null
    private var config: OneConfig? = null
    private var translations: OneDictionary? = null
    private var menu: OneMenu? = null
    private var bootstrap: Bootstrap? = null
    private var locales: OneLocales? = null
    /**
     * Starts at defaultLocale and is changed only by applyLocales; it also picks the translation
     * storage key and the TranslationCache entry that are used.
     */
    var currentLocale: String = defaultLocale
        private set

    // Restores the cached values from persistent storage.
    var job: Job? =
        GlobalScope.launch {
            // A failed load becomes null, so a missing or unreadable entry leaves that field null
            // instead of ending the coroutine.
            try {
                persistentStorage.load("KEY_LOCALES", OneLocales::class)
            } catch (e: Exception) {
                null
            }?.also { locales ->
                applyLocales(locales)
            }.also {
                // This plain also runs even when the load gave null, so the field is set to null
                // in that case too.
                locales = it
            }

            // The key uses the currentLocale that applyLocales has just set; if no locales were
            // restored, it is still defaultLocale.
            try {
                persistentStorage.load("KEY_TRANSLATION$currentLocale", OneDictionary::class)
            } catch (e: Exception) {
                null
            }?.also { translations ->
                applyTranslations(translations)
            }.also {
                this@ConfigRepository.translations = it
            }

            try {
                persistentStorage.load("KEY_CONFIG", OneConfig::class)
            } catch (e: Exception) {
                null
            }?.also { config ->
                applyTheme(config.theme)
                applyMenus(config.menus)
                applyNavigationBar(config.navigationBar)
            }.also {
                config = it
            }

            // The S3 config has no storage entry of its own. It comes from the restored config's
            // runtime section, so it stays null when no config was restored.
            config?.runtime?.s3Config?.also { s3Config ->
                applyS3Config(s3Config)
            }.also {
                s3Config = it
            }

            try {
                persistentStorage.load("KEY_BOOTSTRAP", Bootstrap::class)
            } catch (e: Exception) {
                null
            }?.also { bootstrap ->
                applyBootstrap(bootstrap)
            }.also {
                this@ConfigRepository.bootstrap = it
            }

            // The menu is only kept in memory; nothing is applied to the binding context for it.
            try {
                persistentStorage.load("KEY_MENU", OneMenu::class)
            } catch (e: Exception) {
                null
            }.also {
                menu = it
            }
        }
        private set

    /**
     * On failure only a warning is logged, and the bootstrap keeps its earlier value.
     */
    open suspend fun refreshBootstrap() {
        try {
            withContext(Dispatchers.IO) {
                configService.fetchBootstrap(serviceVariationFactory.variationPath())
            }.also { bootstrapEntity ->
                persistentStorage.save("KEY_BOOTSTRAP", bootstrapEntity, Bootstrap::class)
                bootstrap = bootstrapEntity
                applyBootstrap(bootstrapEntity)
            }
        } catch (e: Exception) {
            AppLogger.warning("RefreshBootstrap request was not successful.")
        }
    }

    /**
     * Any exception, including one from saving or applying, becomes responseHandler.error, even if
     * some state has already been updated.
     */
    open suspend fun refreshConfig(): ApiResponse<OneConfig?> {
        return try {
            withContext(Dispatchers.IO) {
                configService.fetchConfig(ContextUtils.appVersion(application))
            }.also {
                persistentStorage.save("KEY_CONFIG", it, OneConfig::class)
                config = it

                applyTheme(it.theme)
                applyMenus(it.menus)
                applyNavigationBar(it.navigationBar)

                // Kept in step with the new config's runtime section, the same way the restore
                // path does it.
                s3Config = it.runtime.s3Config

                applyS3Config(it.runtime.s3Config)
            }.run {
                responseHandler.success(this)
            }
        } catch (e: Exception) {
            responseHandler.error(e)
        }
    }

    open suspend fun refreshMenu(): ApiResponse<OneMenu?> {
        return try {
            withContext(Dispatchers.IO) {
                configService.fetchMenu(ContextUtils.appVersion(application))
            }.also {
                persistentStorage.save("KEY_MENU", it, OneMenu::class)
                menu = it
            }.run {
                responseHandler.success(this)
            }
        } catch (e: Exception) {
            responseHandler.error(e)
        }
    }

    /**
     * Locales are fetched first because applyLocales sets currentLocale, which then picks the
     * translations to fetch and their storage key. If the locales fetch fails, no translations are
     * fetched. The Triple holds the locale used, the supported locales and the dictionary.
     */
    open suspend fun refreshTranslations(): ApiResponse<Triple<String, OneLocales, OneDictionary>> {
        return try {
            val supportedLocales = withContext(Dispatchers.IO) {
                configService.fetchLocales()
            }.also {
                persistentStorage.save("KEY_LOCALES", it, OneLocales::class)
                locales = it
                applyLocales(it)
            }

            withContext(Dispatchers.IO) {
                configService.fetchTranslations(currentLocale)
            }.also {
                persistentStorage.save("KEY_TRANSLATION$currentLocale", it, OneDictionary::class)
                translations = it
                applyTranslations(it)
            }.run {
                responseHandler.success(Triple(currentLocale, supportedLocales, this))
            }
        } catch (e: Exception) {
            responseHandler.error(e)
        }
    }

    /**
     * True only when every cached value, restored or fetched, is present.
     */
    open fun isInitialized(): Boolean {
        return s3Config != null && config != null && translations != null &&
            menu != null && locales != null && bootstrap != null
    }

    /**
     * Gives an empty default while nothing is cached, instead of null.
     */
    open fun getLocales(): OneLocales {
        return locales ?: OneLocales()
    }

    open val configOrDefault: OneConfig get() {
        return config ?: OneConfig()
    }

    open val menuOrDefault: OneMenu get() {
        return menu ?: OneMenu()
    }

    open val s3ConfigOrDefault: S3Config get() {
        return s3Config ?: S3Config()
    }

    /** The accounts of outside services that a new account is linked with after registration. */
    fun getServiceAccountConfig() = s3ConfigOrDefault.features.serviceAccounts

    /**
     * Example: codes "en" (fallback) and "sv", no saved language, device "de_DE". Nothing matches,
     * so the fallback "en" is chosen. matchesLocale("", "en") is false, so "en" is saved.
     */
    private fun applyLocales(locales: OneLocales) {
        val previousLanguage = preferencesDataStore.savedLocale()
        val deviceLocale = Locale.getDefault().toString()
        val activeLanguage = resolveLocale(
            availableLocales = locales.locales,
            userSavedLanguage = preferencesDataStore.savedLocale(),
            deviceLocale = deviceLocale
        )

        // Store the resolved language when it differs from the saved one.
        if (!matchesLocale(previousLanguage, activeLanguage)) {
            // matchesLocale compares only the language part, so a saved "en_GB" and a resolved
            // "en" count as equal and the saved value is kept.
            preferencesDataStore.saveLocale(activeLanguage)
        }

        // An empty result, when there is no list, no match and no fallback, is still assigned.
        currentLocale = activeLanguage
    }

    private fun applyMenus(menus: OneMenus) = BindingContextHolder.context.update(bindingContextOf("menus", menus))

    private fun applyNavigationBar(navigationBar: NavigationBar) =
        BindingContextHolder.context.update(bindingContextOf("navigationBar", navigationBar))

    /**
     * Only the parental guidance system is published, under the "app" key.
     */
    private fun applyS3Config(s3Config: S3Config) {
        BindingContextHolder.context.update(
            bindingContextOf("app", mapOf(Pair("parentalGuidanceSystem", s3Config.general.parentalGuidanceSystem)))
        )
    }

    /**
     * Unparsable colours are logged and left out, so colorMap can hold fewer keys than
     * theme.color. The theme is published whole, and the parsed map is published separately.
     */
    private fun applyTheme(theme: Theme) {
        // Set theme objects.
        val colorMap = mutableMapOf<String, Int>()
        theme.color.forEach { (key, value) ->
            try {
                colorMap[key] = Color.parseColor(value.normalizeHexColor())
            } catch (e: Exception) {
                AppLogger.warning("Unparsable color '$value' found for key '$key'")
            }
        }

        BindingContextHolder.context.also {
            it.update(bindingContextOf("theme", theme))
            it.update(bindingContextOf("colorMap", colorMap))
        }
    }

    private fun applyTranslations(translations: OneDictionary) {
        // Old entries for the locale are cleared first, so namespaces that are no longer in the
        // dictionary do not stay behind.
        TranslationCache.remove(currentLocale)
        translations.jsonByNamespace.forEach {
            // A namespace that fails to load is logged and skipped, and the rest still load.
            try {
                TranslationCache.put(currentLocale, it.key, it.value)
            } catch (e: Exception) {
                AppLogger.error(
                    e,
                    "ConfigRepository.initTranslations() has failed to load namespace '$it' for " +
                        "locale '$currentLocale'."
                )
            }
        }
        // The whole dictionary is then merged into the binding context.
        BindingContextHolder.context.update(translations)
    }

    private fun applyBootstrap(bootstrap: Bootstrap) {
        AppLogger.info("Service variation received during bootstrap: $bootstrap")
        // A forced variation takes precedence, and the received bootstrap is then only logged.
        if (serviceVariationFactory.isServiceVariationForced()) {
            AppLogger.info("Setup forced service variation.")
            serviceVariationFactory.setupForcedVariation()
        } else {
            AppLogger.info("Setup received service variation.")
            serviceVariationFactory.setupVariation(bootstrap)
        }
    }

    companion object {

        /**
         * Tries the saved language, then the device locale, then the first locale flagged as
         * fallback, and finally "". Example: codes "en" (fallback) and "sv", saved "sv-SE", device
         * "en_US" gives "sv" through the prefix match.
         */
        fun resolveLocale(
            availableLocales: List<OneLocales.OneLocale>?,
            userSavedLanguage: String,
            deviceLocale: String
        ): String {
            if (availableLocales == null) {
                return ""
            }
            val fallbackLocale = availableLocales.firstOrNull { it.fallback }?.code

            // takeIf makes the first branch null for a blank saved language, so the device locale
            // is used instead.
            return (
                availableLocales
                    .takeIf { !userSavedLanguage.isBlank() }
                    ?.find { matchesLocale(it.code, userSavedLanguage) }
                    ?: availableLocales.find { matchesLocale(it.code, deviceLocale) }
                )?.code
                ?: fallbackLocale
                ?: ""
        }

        /**
         * True for exact equality or for the same text before the first "_" or "-". For example,
         * "en_US" and "en-GB" match, and two empty strings also match.
         */
        fun matchesLocale(source: String, test: String): Boolean {
            return source == test ||
                source.split("_", "-").first() ==
                test.split("_", "-").first()
        }
    }
}

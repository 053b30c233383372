package tv.accedo.one.app

import android.app.Application
import app.consent.ConsentManagementFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.dynamicui.DynamicUiService
import app.factory.ViewFactory
import app.user.PreferencesDataStore
import app.user.UserDataStore
import billing.AuthRepository
import billing.AuthTveRepository
import billing.ConfigRepository
import billing.ContentRepository
import billing.DynamicUiRepository
import billing.EpgRepository
import billing.BeaconRepository
import billing.PlaybackRepository
import billing.BillingRepository
import app.user.BillingDataStore
import app.ext.findIapFeature
import network.IapService
import store.StoreStandIn
import billing.UserRepository
import com.hallmarkchannel.awe.R
import components.json.OneJsonParser
import config.ThemeConfigHolder
import components.json.RetrofitConverterFactory
import javax.inject.Inject
import javax.inject.Provider
import navigation.NavigationListener
import network.AuthService
import network.ConfigService
import network.ContentService
import network.EpgService
import network.NetworkTime
import network.PlaybackService
import network.ResponseHandler
import network.ServiceVariationFactory
import network.UserService
import okhttp3.OkHttpClient
import plugins.PluginFactory
import retrofit2.Retrofit
import secure.storage.SecureFileStorage
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.player.akamai.offline.OneAkamaiDownloadManager
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.PushNotificationPlugin
import tv.accedo.one.app.playback.PlaybackComponent

/**
 * The app's object graph: creates the shared objects once and injects them into the @Inject fields
 * of the screens.
 */
class AppGraph(private val application: Application) {

    /** The backend's base URL: the "one.api.url" system property, else the api_base_url resource. */
    val apiBaseUrl: String = System.getProperty(API_URL_PROPERTY) ?: application.getString(R.string.api_base_url)

    val networkTime = NetworkTime()

    private val retrofit = Retrofit.Builder()
        .baseUrl(apiBaseUrl)
        .client(OkHttpClient.Builder().addInterceptor(networkTime).build())
        .addConverterFactory(RetrofitConverterFactory(OneJsonParser()))
        .build()

    val responseHandler = ResponseHandler()
    /** The encrypted file store: one, so that its lock guards all writes to its folder. */
    private val secureFileStorage = SecureFileStorage(application)
    val preferencesDataStore = PreferencesDataStore(application)
    val configRepository = ConfigRepository(
        application,
        responseHandler,
        retrofit.create(ConfigService::class.java),
        secureFileStorage,
        preferencesDataStore,
        ServiceVariationFactory(application.getString(R.string.forced_service_variation)),
        application.getString(R.string.default_locale),
    )

    val dynamicUiRepository = DynamicUiRepository(application, responseHandler, retrofit.create(DynamicUiService::class.java))
    val contentRepository = ContentRepository(responseHandler, retrofit.create(ContentService::class.java))
    val epgRepository = EpgRepository(responseHandler, retrofit.create(EpgService::class.java))
    val userDataStore = UserDataStore(application)
    private val authService = retrofit.create(AuthService::class.java)
    val userRepository: UserRepository by lazy {
        UserRepository(retrofit.create(UserService::class.java), userDataStore, authRepository, responseHandler, iapPluginProvider)
    }
    val authRepository = AuthRepository(authService, userDataStore, responseHandler, Provider { userRepository })
    val authTveRepository = AuthTveRepository(authService, userDataStore, responseHandler)
    /** The time now, in milliseconds since the epoch, that codes and schedules are compared with. */
    val networkTimeProvider: Provider<Long> = networkTime
    /** The Hilt components that the screens' injection glue asks for. */
    val hiltComponents = HiltComponents(application, this)
    val navigationListenerFactory = NavigationListener.NavigationListenerFactory(configRepository, epgRepository)
    val viewFactory = ViewFactory(configRepository, contentRepository, userDataStore)
    val pluginFactory = PluginFactory(application, configRepository)
    val analytics = OneAnalytics(preferencesDataStore, pluginFactory, configRepository)
    val configHolder = ThemeConfigHolder(application)
    val consentManagementFactory = ConsentManagementFactory(pluginFactory, configRepository, analytics, authRepository)
    var pushNotificationPlugins: List<PushNotificationPlugin> = emptyList()
        private set
    val playbackRepository = PlaybackRepository(responseHandler, retrofit.create(PlaybackService::class.java), authRepository)

    private var offlineDownloads: DownloadManager? = null

    /** The offline downloads plugin, created on the main thread once the config turns the offline feature on; else null. */
    val downloadManager: DownloadManager?
        get() = offlineDownloads ?: configRepository.s3ConfigOrDefault.features.offline.find { it.enabled }?.let {
            ResourceLoader.init(application)
            OneAkamaiDownloadManager(application, it, contentRepository, playbackRepository, preferencesDataStore, networkTime)
                .also { created -> offlineDownloads = created }
        }

    private var iapPlugin: IapPlugin? = null

    /** The store's in-app purchases, once the config turns the feature on for a store; else null. */
    val iapPluginProvider = Provider<IapPlugin> {
        iapPlugin ?: configRepository.s3ConfigOrDefault.findIapFeature()?.let { StoreStandIn(it.key).also { created -> iapPlugin = created } }
    }
    val billingDataStore = BillingDataStore(application)
    val billingRepository by lazy {
        BillingRepository(
            application, retrofit.create(IapService::class.java), iapPluginProvider, billingDataStore,
            authRepository, userRepository, userDataStore, responseHandler,
        )
    }
    val beaconRepository = BeaconRepository(userDataStore, secureFileStorage)
    val playbackComponent by lazy { PlaybackComponent(this, application) }

    private val provided: List<Any> by lazy {
        listOf(
            configRepository, preferencesDataStore, responseHandler, dynamicUiRepository, contentRepository,
            epgRepository, userDataStore, navigationListenerFactory, viewFactory, analytics,
            configHolder, pluginFactory, consentManagementFactory,
            authRepository, authTveRepository, userRepository, networkTimeProvider,
        )
    }

    /**
     * Creates the plugins that the loaded config turns on (analytics, consent management, push
     * notifications); the consent plugin's state reaches the analytics plugins from then on.
     */
    fun setupPlugins() {
        analytics.setupPlugins()
        consentManagementFactory.createPlugin()
        if (pushNotificationPlugins.isEmpty()) {
            pushNotificationPlugins = configRepository.s3ConfigOrDefault.features.pushNotifications
                .filter { it.enabled }
                .mapNotNull { pluginFactory.createPushNotificationPlugin(it) }
        }
    }

    /** Sets each @Inject field of the target, in its class and superclasses, to the object of its type. */
    fun inject(target: Any) {
        generateSequence<Class<*>>(target.javaClass) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .filter { it.isAnnotationPresent(Inject::class.java) }
            .forEach { field ->
                val value = provided.firstOrNull { field.type.isInstance(it) }
                    ?: throw IllegalStateException("Nothing to inject into ${field.name} of ${target.javaClass.name}")
                field.isAccessible = true
                field.set(target, value)
            }
    }

    /** A view model whose constructor takes objects of this graph; null when it takes others. */
    fun <T : ViewModel> createViewModel(type: Class<T>): T? {
        val constructor = type.constructors.singleOrNull { !it.isSynthetic } ?: return null
        val arguments = constructor.parameterTypes.map { parameter -> provided.firstOrNull { parameter.isInstance(it) } ?: return null }
        return type.cast(constructor.newInstance(*arguments.toTypedArray()))
    }

    /** Makes the view models of this graph, the others with the fallback. */
    fun viewModelFactory(fallback: ViewModelProvider.Factory) = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel(modelClass) ?: fallback.create(modelClass)
    }

    companion object {
        const val API_URL_PROPERTY = "one.api.url"
    }
}

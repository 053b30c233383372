package tv.accedo.one.app

import android.app.Application
import app.dynamicui.DynamicUiService
import app.factory.ViewFactory
import app.user.PreferencesDataStore
import app.user.UserDataStore
import billing.ConfigRepository
import billing.ContentRepository
import billing.DynamicUiRepository
import billing.EpgRepository
import billing.BeaconRepository
import billing.PlaybackRepository
import com.hallmarkchannel.awe.R
import components.json.OneJsonParser
import components.json.RetrofitConverterFactory
import javax.inject.Inject
import navigation.NavigationListener
import network.ConfigService
import network.ContentService
import network.PlaybackService
import network.ResponseHandler
import network.ServiceVariationFactory
import okhttp3.OkHttpClient
import plugins.PluginFactory
import retrofit2.Retrofit
import secure.storage.SecureFileStorage
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.app.playback.PlaybackComponent

/**
 * The app's object graph: creates the shared objects once and injects them into the @Inject fields
 * of the screens.
 */
class AppGraph(application: Application) {

    /** The backend's base URL: the "one.api.url" system property, else the api_base_url resource. */
    val apiBaseUrl: String = System.getProperty(API_URL_PROPERTY) ?: application.getString(R.string.api_base_url)

    private val retrofit = Retrofit.Builder()
        .baseUrl(apiBaseUrl)
        .client(OkHttpClient())
        .addConverterFactory(RetrofitConverterFactory(OneJsonParser()))
        .build()

    val responseHandler = ResponseHandler()
    val preferencesDataStore = PreferencesDataStore(application)
    val configRepository = ConfigRepository(
        application,
        responseHandler,
        retrofit.create(ConfigService::class.java),
        SecureFileStorage(application),
        preferencesDataStore,
        ServiceVariationFactory(application.getString(R.string.forced_service_variation)),
        application.getString(R.string.default_locale),
    )

    val dynamicUiRepository = DynamicUiRepository(application, responseHandler, retrofit.create(DynamicUiService::class.java))
    val contentRepository = ContentRepository(responseHandler, retrofit.create(ContentService::class.java))
    val epgRepository = EpgRepository()
    val userDataStore = UserDataStore(application)
    val navigationListenerFactory = NavigationListener.NavigationListenerFactory(configRepository, epgRepository)
    val viewFactory = ViewFactory(configRepository, contentRepository, userDataStore)
    val analytics = OneAnalytics(preferencesDataStore, PluginFactory(application), configRepository)
    val pluginFactory = PluginFactory(application)
    val playbackRepository = PlaybackRepository(responseHandler, retrofit.create(PlaybackService::class.java))
    val beaconRepository = BeaconRepository(userDataStore, SecureFileStorage(application))
    val playbackComponent by lazy { PlaybackComponent(this, application) }

    private val provided: List<Any> by lazy {
        listOf(
            configRepository, preferencesDataStore, responseHandler, dynamicUiRepository, contentRepository,
            epgRepository, userDataStore, navigationListenerFactory, viewFactory, analytics,
        )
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

    companion object {
        const val API_URL_PROPERTY = "one.api.url"
    }
}

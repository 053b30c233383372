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
import com.hallmarkchannel.awe.R
import components.json.OneJsonParser
import components.json.RetrofitConverterFactory
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Inject
import javax.inject.Provider
import navigation.NavigationListener
import network.ConfigService
import network.ContentService
import network.EpgService
import network.ResponseHandler
import network.ServiceVariationFactory
import okhttp3.OkHttpClient
import plugins.PluginFactory
import retrofit2.Retrofit
import secure.storage.SecureFileStorage
import tv.accedo.one.core.analytics.OneAnalytics

/**
 * The app's object graph: creates the shared objects once and injects them into the @Inject fields
 * of the screens.
 */
class AppGraph(application: Application) : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint {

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
    val epgRepository = EpgRepository(responseHandler, retrofit.create(EpgService::class.java))
    val userDataStore = UserDataStore(application)
    val navigationListenerFactory = NavigationListener.NavigationListenerFactory(configRepository, epgRepository)
    val viewFactory = ViewFactory(configRepository, contentRepository, userDataStore)
    /** The time now, in milliseconds since the epoch: the device's clock. */
    val networkTimeProvider = Provider<Long> { System.currentTimeMillis() }
    val analytics = OneAnalytics(preferencesDataStore, PluginFactory(application), configRepository)

    private val provided: List<Any> by lazy {
        listOf(
            configRepository, preferencesDataStore, responseHandler, dynamicUiRepository, contentRepository,
            epgRepository, userDataStore, navigationListenerFactory, viewFactory, analytics,
            networkTimeProvider,
        )
    }

    /** The injection glue's fragments keep their context after detaching (no flag set). */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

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

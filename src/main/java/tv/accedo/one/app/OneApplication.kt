package tv.accedo.one.app

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.FirebaseApp
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The application: creates the app's shared objects at start and tells the screens when the app's
 * data has loaded. Its object graph is the component of the screens' injection glue.
 */
class OneApplication : Application(), GeneratedComponentManager<Any> {

    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        // Firebase starts on the app's settings (google-services.xml), as its init provider would in a merged manifest.
        FirebaseApp.initializeApp(this)
        graph = AppGraph(this)
    }

    /** Hilt's component managers start from here. */
    override fun generatedComponent(): Any = graph.hiltComponents

    companion object {
        private val loadedEvents = MutableLiveData<Boolean>()

        /**
         * Emits true each time the app's data (its config) has been loaded; pages reload on it.
         */
        @JvmStatic
        fun events(): LiveData<Boolean> = loadedEvents

        /** Called on the main thread when a start loads the config again: pages wait for its loaded event. */
        fun onConfigLoading() {
            loadedEvents.value = false
        }

        /** Called on the main thread once the config has been loaded or restored. */
        fun onConfigLoaded() {
            loadedEvents.value = true
        }
    }
}

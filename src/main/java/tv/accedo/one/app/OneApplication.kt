package tv.accedo.one.app

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The application: creates the app's shared objects at start and tells the screens when the app's
 * data has loaded.
 */
class OneApplication : Application() {

    companion object {
        private val loadedEvents = MutableLiveData<Boolean>()

        /**
         * Emits true each time the app's data (its config) has been loaded; pages reload on it.
         */
        @JvmStatic
        fun events(): LiveData<Boolean> = loadedEvents
    }
}

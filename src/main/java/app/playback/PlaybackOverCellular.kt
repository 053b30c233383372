package app.playback

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.net.ConnectivityManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ext.ContextUtils
import app.ext.isOfflineAvailable
import app.user.PreferencesDataStore
import billing.ConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Convenience class which gives us "play over cellular" preference updates, as well as network connectivity
 * updates. This allows the screen to respond more accurately to changes in the network status.
 */
class PlaybackOverCellular(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val configRepository: ConfigRepository,
    private val preferencesDataStore: PreferencesDataStore
) : SharedPreferences.OnSharedPreferenceChangeListener {
    private val playOverCellularLiveData: MutableLiveData<Boolean> = MutableLiveData(true)
    val playOverCellular: LiveData<Boolean> = playOverCellularLiveData
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Network request for networks that provide internet access.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()

    /**
     * Network callback helps us determine network state more accurately.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // These callbacks arrive off the main thread, so the value is set on Main. lifecycleScope
        // drops the update once the owner is destroyed.
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) = update()

        override fun onLost(network: Network) = update()

        private fun update() {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                playOverCellularLiveData.value = shouldAllowPlayback()
            }
        }
    }

    /**
     * Registers our listeners on start and unregisters them on stop.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) {
            preferencesDataStore.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
            connectivityManager
                .registerNetworkCallback(networkRequest, networkCallback)
        } else if (event == Lifecycle.Event.ON_STOP) {
            preferencesDataStore.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
            connectivityManager
                .unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * addObserver delivers ON_START right away if the owner is already started. The value is
     * computed here too, so it is correct before any callback. This must run on the main thread
     * because it sets the value directly.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        playOverCellularLiveData.value = shouldAllowPlayback()
    }

    /**
     * Calculate if playback is allowed to happen. This is the case if any of these holds:
     *
     * 1. [ContextUtils.isOnline] is false and offline playback is available
     * 2. The user allows playback over cellular
     * 3. The active network is not metered
     */
    private fun shouldAllowPlayback(): Boolean {
        val isOnline = ContextUtils.isOnline(context)
        val isOfflineEnabled = configRepository.s3ConfigOrDefault.isOfflineAvailable(context)
        val allowPlaybackOverCellular = preferencesDataStore.sharedPreferences.getBoolean(
            "play_over_cellular", true
        )
        val isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)

        // && binds tighter than ||, so offline availability counts only while offline. An unset
        // preference is treated as allowing cellular playback.
        return !isOnline && isOfflineEnabled || allowPlaybackOverCellular || !isMetered
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only this key triggers a recompute. A null key, sent when preferences are cleared, is
        // ignored.
        if (key == "play_over_cellular") {
            playOverCellularLiveData.value = shouldAllowPlayback()
        }
    }
}

/*
 * Shows a network-lost banner while the host activity is resumed and the device goes offline, and
 * dismisses the banner when connectivity returns. The constructor registers the object as a
 * lifecycle observer. ON_RESUME re-checks connectivity and registers a ConnectivityManager
 * callback, and ON_PAUSE unregisters it, so network events are handled only between those two
 * events. A connected flag records the last known state, so each online or offline transition
 * updates the banner and runs the optional callbacks only once.
 */
package tv.accedo.one.app.dialogs

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ext.isOnline
import tv.accedo.one.core.databinding.BindingContextHolder

class NoInternetBannerListener(val activity: FragmentActivity) : LifecycleObserver {
    private val connectivityManager by lazy {
        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Seeded from the current connectivity, so network callbacks that arrive before the first
     * change do not report a false transition.
     */
    private var connected = activity.isOnline()
    private var onNetworkAvailable: (() -> Unit)? = null
    private var onNetworkLost: (() -> Unit)? = null

    /**
     * The fragment tag is the only record of whether the banner is on screen, which prevents
     * stacking duplicate banners.
     */
    private fun isNetworkLostShown() =
        (activity.supportFragmentManager.findFragmentByTag("networkLost") != null)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Events missed while paused are caught up here, because the callback was unregistered
        // during that time.
        if (activity.isOnline()) {
            onNetworkRestored()
        } else {
            onNetworkLostShown()
        }

        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback
        )
    }

    private fun onNetworkRestored() {
        (activity
            .supportFragmentManager
            .findFragmentByTag("networkLost") as? DialogFragment)
            ?.dialog
            ?.dismiss()
        connected = true
        onNetworkAvailable?.invoke()
    }

    private fun onNetworkLostShown() {
        // Showing is skipped when the banner already exists or the activity is going away, but the
        // state and the callback still record the loss.
        if (!isNetworkLostShown() && !activity.isFinishing && !activity.isDestroyed) {
            val title =
                BindingContextHolder.context.bindString("error.networkConnection.message")
            OneBannerDialogFragment
                .newInstance(title, OneBannerDialogFragment.BannerType.Exception)
                .show(activity.supportFragmentManager, "networkLost")
        }
        connected = false
        onNetworkLost?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Declared above the init block so it is initialized before addObserver runs, because adding
     * an observer to an already-resumed lifecycle replays ON_RESUME at once.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // The connected check keeps repeated availability events from dismissing and notifying
            // again.
            if (!connected) {
                onNetworkRestored()
            }
        }

        override fun onLost(network: Network) {
            // Connectivity is re-checked because losing one network does not mean the device is
            // offline.
            if (connected && !activity.isOnline()) {
                onNetworkLostShown()
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // A capability change on any network counts as recovery only while the state is
            // disconnected.
            if (!connected) {
                onNetworkRestored()
            }
        }
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Passing null removes the callback. The same applies to setOnNetworkLost.
     */
    fun setOnNetworkAvailable(block: (() -> Unit)?) {
        this.onNetworkAvailable = block
    }

    fun setOnNetworkLost(block: (() -> Unit)?) {
        this.onNetworkLost = block
    }
}

/*
 * Holds the Chromecast state for one screen: it owns a CastDelegate, sends the receiver an init
 * message built from the cast configuration, starts media loads and reports the results through
 * two Boolean LiveData streams, one for connected and one for playing. createCastDelegate must run
 * first, since initCast and loadMedia do nothing while castDelegate is null. configHolder must be
 * assigned before any cast configuration is read, or the lateinit access throws.
 */
package tv.accedo.one.app.cast

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.ext.castConfiguration
import billing.ConfigRepository
import billing.ContentRepository
import billing.PlaybackRepository
import billing.UserRepository
import billing.fetchVideo
import com.google.android.gms.cast.MediaInfo
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.json.JSONException
import kotlinx.coroutines.Dispatchers
import tv.accedo.one.core.model.config.Cast

class ChromeCastViewModel(
    private val contentRepository: ContentRepository,
    private val playbackRepository: PlaybackRepository,
    userRepository: UserRepository
): ViewModel(), LifecycleObserver {
    private val connected = MutableLiveData<Boolean>()
    private val playing = MutableLiveData<Boolean>()
    /**
     * Only createCastDelegate replaces this, so callers can read it but never swap it from
     * outside.
     */
    var castDelegate: CastDelegate? = null
        private set
    lateinit var configHolder: ConfigRepository
    /**
     * Read once on first access and cached, so assigning a different configHolder later does not
     * change the configuration used here.
     */
    private val castConfig: Cast? by lazy { configHolder.castConfiguration }

    /**
     * Each call returns a new LiveData that runs the fetch on the IO dispatcher once it is
     * observed, then emits a single result.
     */
    fun getPlaybackInfo(id: String, type: String) = liveData(Dispatchers.IO) {
        emit(fetchVideo(contentRepository, playbackRepository, id, type, null))
    }

    fun getConnectedState(): MutableLiveData<Boolean> { return connected }

    fun getPlayingState(): MutableLiveData<Boolean> { return playing }

    fun getCast(): Cast? { return castConfig }

    fun initCast() {
        try {
            // With no cast configuration the channel is an empty string. The callback's Boolean
            // becomes the connected state through postValue, so it can arrive on any thread.
            castDelegate?.sendMessage(getCast()?.properties?.channel ?: "", buildInitMessage()) {
                getConnectedState().postValue(it)
            }
        } catch (ex: JSONException) {
            getConnectedState().postValue(false)
        }
    }

    fun createCastDelegate(activity: Activity) {
        castDelegate = CastDelegate(activity)
    }

    /**
     * Produces, for example, {"type":"init","data":{"orgHash":"x","apiHash":"y"}}, with a missing
     * hash written as an empty string.
     */
    fun buildInitMessage() = buildJsonObject {
        val orgHash = getCast()?.properties?.orgHash
        val apiHash = getCast()?.properties?.apiHash
        put("type", "init")
        putJsonObject("data") {
            put("orgHash", orgHash ?: "")
            put("apiHash", apiHash ?: "")
        }
    }.toString()

    fun loadMedia(mediaInfo: MediaInfo, currentTime: Long) {
        // The listener turns the load result into the playing state: true on success, false on
        // failure.
        castDelegate?.loadMedia(mediaInfo, currentTime, true, object : CastDelegate.LoadListener {
            override fun onFailure() = getPlayingState().postValue(false)
            override fun onSuccess() = getPlayingState().postValue(true)
        })
    }
}

package controls

import android.content.Context
import android.view.View
import kotlinx.serialization.json.JsonElement
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * The controls shown over a player: they show and hide themselves (after hideTimeout ms), and
 * tell their listeners when they do.
 */
interface VideoPlayerControls {
    val view: View
    val hideTimeout: Long

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun show()
    fun hide()
    fun setTrickPlayEnabled(enabled: Boolean)
    fun setVideoPlayer(player: VideoPlayer?)
    fun setControlsProperties(controlsProperties: JsonElement?)

    fun interface Listener {
        fun onControllerVisibilityChanged(visible: Boolean)
    }

    fun interface Factory {
        fun createControls(context: Context): VideoPlayerControls
    }
}

package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Binge watching: at the end of an episode the next one's card counts down (countdownTime, in
 * seconds) and plays it, or plays it at once with hideEndScreen; itemImage: the card's image path.
 */
@Serializable
data class BingeWatch(val enabled: Boolean = false, val key: String = "", val properties: Properties = Properties()) {
    @Serializable
    data class Properties(val itemImage: String = "", val countdownTime: Int = 0, val hideEndScreen: Boolean = false)
}

/** Up next: suggestions at the end of a video, the last one counting down like BingeWatch. */
@Serializable
data class UpNext(val enabled: Boolean = false, val key: String = "", val properties: Properties = Properties()) {
    @Serializable
    data class Properties(val itemImage: String = "", val countdownTime: Int = 0, val hideEndScreen: Boolean = false)
}

/** Cast: the receiver's message channel and the hashes that the init message hands it. */
@Serializable
data class Cast(val enabled: Boolean = false, val key: String = "", val properties: Properties? = null) {
    @Serializable
    data class Properties(val channel: String = "", val orgHash: String = "", val apiHash: String = "")
}

package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/** The app's feature settings, e.g. {"playback": {"player": {"pictureInPicture": {"enabled": true}}}}. */
@Serializable
data class FeatureConfig(val playback: Playback = Playback()) {
    @Serializable
    data class Playback(val player: Player = Player())

    @Serializable
    data class Player(val pictureInPicture: PictureInPicture = PictureInPicture())

    @Serializable
    data class PictureInPicture(val enabled: Boolean = false)
}

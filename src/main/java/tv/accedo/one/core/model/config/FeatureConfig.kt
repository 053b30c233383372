package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The app's feature settings, e.g. {"playback": {"player": {"pictureInPicture": {"enabled": true}}}}
 * or sign-in on another device (authentication.secondScreen);
 * the player's properties (its licence) and its controls' properties (OnePlayerControlsProperties)
 * are handed to the player as they are.
 */
@Serializable
data class FeatureConfig(val playback: Playback = Playback(), val authentication: Authentication = Authentication()) {
    @Serializable
    data class Authentication(val secondScreen: SecondScreen = SecondScreen())

    @Serializable
    data class SecondScreen(val enabled: Boolean = false)

    @Serializable
    data class Playback(val player: Player = Player())

    @Serializable
    data class Player(
        val pictureInPicture: PictureInPicture = PictureInPicture(),
        val properties: JsonObject = JsonObject(emptyMap()),
        val controls: JsonObject = JsonObject(emptyMap()),
    )

    @Serializable
    data class PictureInPicture(val enabled: Boolean = false)
}

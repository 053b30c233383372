package player

import app.binding.bindingContextOf
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/** The player's state, bound as "player" (times in seconds); empty without a player. */
fun VideoPlayer?.buildPlayerBindings(s3Config: S3Config): BindingContext {
    val player = this ?: return BindingContext()
    return BindingContext().bind(
        bindingContextOf(
            "player",
            mapOf(
                "position" to player.currentPosition / 1000,
                "duration" to player.duration / 1000,
                "isPlaying" to player.isPlaying,
            ),
        ),
    )
}

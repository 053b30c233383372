/*
 * Waits for the Akamai container to create its video player, then asks the plugin to attach the
 * collector.
 */
package tv.accedo.one.analytics.pritenix.akamai

import com.akamai.amp.media.VideoPlayerContainer
import com.akamai.amp.media.errors.ErrorType
import model.AdBreakInfo
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.akamai.OneAkamaiPlayerView
import logging.AppLogger

class PlayerCreatedListener(
    val container: VideoPlayerContainer,
    val plugin: PriteNixAkamaiAnalyticsPlugin,
    val player: VideoPlayer,
    val item: ContentItem?
) : VideoPlayerContainer.VideoPlayerContainerCallback {

    override fun onVideoPlayerCreated() {
        // Removing itself first makes the callback act only once.
        container.removeListener(this)
        // If no player exists despite the callback, nothing is attached, and because the listener
        // is already removed no retry follows.
        if (container.hasPlayer()) {
            AppLogger.logger.info("Akamai video player view became available. Setup the PriteNix collector.")
            plugin.attachCollector(player as OneAkamaiPlayerView, item)
        }
    }

    override fun onResourceReady(resource: AdBreakInfo?) {
    }

    override fun onResourceError(type: ErrorType?, error: Exception?) {
    }
}

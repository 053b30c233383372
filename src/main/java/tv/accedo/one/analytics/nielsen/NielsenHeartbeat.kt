package tv.accedo.one.analytics.nielsen

import kotlinx.coroutines.delay
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import java.util.concurrent.TimeUnit

/**
 * Hands the player's position, in whole seconds, to the Nielsen SDK whenever it has moved on, every
 * HEARTBEAT_PERIOD milliseconds until the job is cancelled.
 */
internal suspend fun heartbeatReport(videoPlayer: VideoPlayer, plugin: NielsenAnalyticsPlugin) {
    while (true) {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(videoPlayer.currentPosition.toLong())
        if (seconds != plugin.lastPlayheadPositionSeconds) {
            plugin.lastPlayheadPositionSeconds = seconds
            plugin.nielsenSdk?.P0(seconds)
        }
        delay(NielsenAnalyticsPlugin.HEARTBEAT_PERIOD)
    }
}

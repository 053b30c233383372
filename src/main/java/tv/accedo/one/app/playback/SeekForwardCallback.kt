/*
 * Media session forward action: seeks the current player ahead 10000 from its position, and does
 * nothing when detached.
 */
package tv.accedo.one.app.playback

internal class SeekForwardCallback(
    private val service: PlaybackNotificationService
) : () -> Unit {
    @Suppress("MagicNumber")
    override fun invoke() {
        service.videoPlayer?.also {
            it.seekTo(it.currentPosition + 10000)
        }
    }
}

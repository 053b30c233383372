/*
 * Media session rewind action: seeks the current player back 10000 from its position, and does
 * nothing when detached.
 */
package tv.accedo.one.app.playback

internal class SeekBackwardCallback(
    private val service: PlaybackNotificationService
) : () -> Unit {
    @Suppress("MagicNumber")
    override fun invoke() {
        service.videoPlayer?.also {
            it.seekTo(it.currentPosition - 10000)
        }
    }
}

/*
 * Connects a VideoPlayerView to an Android MediaSessionCompat in both directions. Player events
 * arrive through playerEventListener and are mapped to session playback states.
 * updatePlaybackState rebuilds the whole PlaybackStateCompat each time from three inputs: that
 * state, the attached view's position and the custom actions list. In the other direction,
 * sessionCallback turns transport controls and custom actions into calls on the attached view.
 * attachVideoView registers the listener, so no player events are mirrored before it runs, and
 * callbacks do nothing while videoView is null.
 */
package app.mediasession

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.player.PlayerEventListener
import app.player.VideoPlayerView
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

class MediaSessionController (context: Context) {
  val mediaSession = MediaSessionCompat(context, "sample_media_session")

  private var videoView: VideoPlayerView? = null

  var actions: List<VideoPlayer.MediaSessionAction> = emptyList()
    set(value) {
      field = value
      // Republishes with the last published state, so changing the custom actions takes effect at
      // once. With no controller or state, 0 (STATE_NONE) is used.
      updatePlaybackState(mediaSession.controller?.playbackState?.state ?: 0)
    }

  /**
   * One state-specific flag plus six shared ones. For example, STATE_PLAYING yields ACTION_PAUSE
   * plus the shared flags, STATE_PAUSED yields ACTION_PLAY, and any other state, such as
   * buffering, yields ACTION_STOP.
   */
  fun playbackStateToActions(playbackState: Int): Long {
    return (
      when (playbackState) {
        PlaybackStateCompat.STATE_PLAYING -> PlaybackStateCompat.ACTION_PAUSE
        PlaybackStateCompat.STATE_PAUSED -> PlaybackStateCompat.ACTION_PLAY
        else -> PlaybackStateCompat.ACTION_STOP
      }
      or PlaybackStateCompat.ACTION_SEEK_TO
      or PlaybackStateCompat.ACTION_PLAY_PAUSE
      or PlaybackStateCompat.ACTION_FAST_FORWARD
      or PlaybackStateCompat.ACTION_REWIND
      or PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
      or PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH
    )
  }

  /**
   * The title fills both the title and the display title keys. The subtitle becomes the display
   * description.
   */
  fun updateMetadata(mediaId: String?,  title: String?, subtitle: String?, duration: Long) {
    val metadata = MediaMetadataCompat.Builder()
      .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
      .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
      .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
      .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, subtitle)
      .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
      .build()

    mediaSession.setMetadata(metadata)
  }

  private fun streamPositionMs(videoView: VideoPlayerView?): Long {
    // Scales the view's position by 1000, so a position of 12 gives 12000. A missing view or
    // position gives 0.
    return (videoView?.currentStreamPosition?.let { it * 1000L } ?: 0L)
  }

  fun attachVideoView(videoView: VideoPlayerView) {
    this.videoView = videoView

    // Activates the session and publishes STATE_NONE before the listener is added, so the session
    // starts from a known state.
    mediaSession.isActive = true
    updatePlaybackState(PlaybackStateCompat.STATE_NONE)

    videoView.addPlayerEventsListener(playerEventListener)
  }

  private fun updatePlaybackState(state: Int) {
    val stateBuilder = PlaybackStateCompat.Builder()
      .setActions(playbackStateToActions(state))

    // Custom actions are added in list order on every rebuild. A later setter call replaces them
    // rather than adding to them.
    actions.forEach {
      stateBuilder.addCustomAction(it.action, it.name, it.icon)
    }

    val playbackState = stateBuilder
      .setState(state, streamPositionMs(videoView),1.0f)
      .build()

    mediaSession.setPlaybackState(playbackState)
  }

  private val playerEventListener = object : PlayerEventListener {
    override fun onPlayerEvent(eventId: Int): Boolean {
      when (eventId) {
        PlayerEventType.PLAYER_EVENT_TYPE_LOAD_REQUESTED -> {
          updatePlaybackState(PlaybackStateCompat.STATE_CONNECTING)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_POSITION_UPDATE -> {
          // Keeps the last published state and only refreshes the position and actions.
          updatePlaybackState(mediaSession.controller?.playbackState?.state ?: 0)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_START_PLAYING,
        PlayerEventType.PLAYER_EVENT_TYPE_STARTED,
        PlayerEventType.PLAYER_EVENT_TYPE_RESUME_REQUESTED -> {
          updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_STOP_PLAYING,
        PlayerEventType.PLAYER_EVENT_TYPE_PAUSE_REQUESTED,
        PlayerEventType.PLAYER_EVENT_APP_SENT_TO_BACKGROUND -> {
          updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_ERROR -> {
          updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
        }
        PlayerEventType.PLAYER_EVENT_NEXT -> {
          updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT)
        }
        PlayerEventType.PLAYER_EVENT_PREV -> {
          updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_FINISHED -> {
          // After release the session is marked inactive, so a repeated FINISHED event does not
          // release it again.
          if (mediaSession.isActive) {
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
            mediaSession.isActive = false
            mediaSession.release()
          }
        }
        PlayerEventType.PLAYER_EVENT_TYPE_START_REBUFFERING -> {
          updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
        }
        PlayerEventType.PLAYER_EVENT_TYPE_END_REBUFFERING -> {
          // The view's paused flag decides whether rebuffering ends in the paused or the playing
          // state.
          if (videoView?.isPaused == true) {
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
          } else {
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
          }
        }
      }

      return false
    }
  }

  private val sessionCallback = object : MediaSessionCompat.Callback() {
    override fun onPlay() {
      videoView?.play()
    }

    override fun onPause() {
      videoView?.pauseForAudioLoss()
    }

    override fun onSeekTo(pos: Long) {
      videoView?.seekTo(pos)
    }

    override fun onFastForward() {
      videoView?.let {
        val currentPosition = streamPositionMs(it)
        // Jumps 10000 ahead of the scaled position, for example from 12000 to 22000.
        it.seekTo(currentPosition + 10000)
      }
    }

    override fun onRewind() {
      videoView?.let {
        // Jumps 10000 back from the scaled position, for example from 12000 to 2000.
        val currentPosition = streamPositionMs(it)
        it.seekTo(currentPosition - 10000)
      }
    }

    override fun onCustomAction(action: String?, extras: Bundle?) {
      super.onCustomAction(action, extras)
      // Only the first action with a matching action string runs. If none matches, nothing
      // happens.
      actions.firstOrNull { it.action == action }?.onPerformAction?.invoke()
    }
  }

  // Runs after the listener and callback above are initialized.
  init {
    if (!mediaSession.isActive) {
      // Installs the callback and flags before activation, so media buttons and transport controls
      // reach sessionCallback.
      mediaSession.setCallback(sessionCallback)
      mediaSession.setFlags(
        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
      )
      mediaSession.isActive = true
    }
  }

  companion object
}

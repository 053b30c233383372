package app.mediasession

/**
 * Event ids span 0..33 with each value used once, and they are not in declaration order
 * (STOP_PLAYING is 21). A new event should take 34 and get a branch in nameOf, or it is reported
 * as unknown.
 */
object PlayerEventType {
  /**
   * MediaSessionController treats this, STARTED and RESUME_REQUESTED alike and publishes
   * STATE_PLAYING for each.
   */
  const val PLAYER_EVENT_TYPE_START_PLAYING = 1

  /**
   * Event triggered when the player stops playing
   */
  const val PLAYER_EVENT_TYPE_STOP_PLAYING = 21

  const val PLAYER_EVENT_TYPE_STARTED = 3

  /**
   * On this event MediaSessionController publishes STATE_STOPPED and then releases its media
   * session.
   */
  const val PLAYER_EVENT_TYPE_FINISHED = 2

  /**
   * This is also Int's default value, so an id left at 0 reads as a position update.
   * MediaSessionController uses it only to refresh the reported position.
   */
  const val PLAYER_EVENT_TYPE_POSITION_UPDATE = 0

  /**
   * Event triggered when an error occurs on the player
   */
  const val PLAYER_EVENT_TYPE_ERROR = 4

  /**
   * MediaSessionController maps this to STATE_BUFFERING.
   */
  const val PLAYER_EVENT_TYPE_START_REBUFFERING = 5

  /**
   * Event triggered after buffering when the player gets ready to play
   */
  const val PLAYER_EVENT_TYPE_END_REBUFFERING = 6

  /**
   * This id and the ones up to LOADING (7 to 9) have no case in MediaSessionController and only
   * reach nameOf.
   */
  const val PLAYER_EVENT_TYPE_SWITCH_REQUESTED = 7

  const val PLAYER_EVENT_TYPE_SWITCH = 8

  const val PLAYER_EVENT_TYPE_LOADING = 9

  /**
   * Event triggered when the player has measured the throughput
   */
  const val PLAYER_EXTENDED_EVENT_BANDWIDTH_MEASURE = 10

  /**
   * Event triggered after Player successful seek Call
   */
  const val PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED = 11

  /**
   * Event triggered when the player changes from simple view layout to fullscreen
   */
  const val PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE = 12

  /**
   * Event triggered when the player changes the width/height of the player layout
   */
  const val PLAYER_EVENT_TYPE_SIZE_CHANGE = 13

  /**
   * Event triggered when the player has received a load request
   */
  const val PLAYER_EVENT_TYPE_LOAD_REQUESTED = 14

  /**
   * Event triggered when the player has received a resume request
   */
  const val PLAYER_EVENT_TYPE_RESUME_REQUESTED = 15

  /**
   * Event triggered when the player has received a pause request
   */
  const val PLAYER_EVENT_TYPE_PAUSE_REQUESTED = 16

  /**
   * Event triggered when the player has paused via app being sent to background
   */
  const val PLAYER_EVENT_APP_SENT_TO_BACKGROUND = 17

  /**
   * Event triggered when the player returns from background
   */
  const val PLAYER_EVENT_APP_SENT_TO_FOREGROUND = 18

  /**
   * MediaSessionController has no case for this id; only nameOf names it.
   */
  const val PLAYER_EXTENDED_EVENT_SEEKING_STARTED = 19

  /**
   * Event triggered when a segment/chunk load is completed
   */
  const val PLAYER_EVENT_CHUNK_LOAD_COMPLETE = 20

  /**
   * Event triggered when the player attempts to play a video
   */
  const val PLAYER_EVENT_TYPE_PLAY_REQUESTED = 22

  /**
   * Event triggered when the player is about to be destroyed
   */
  const val PLAYER_EVENT_APP_ON_DESTROY = 23

  /**
   * Event triggered when the user goes to previous video in a playlist
   */
  const val PLAYER_EVENT_PREV = 24

  /**
   * Event triggered when the user goes to next video in a playlist
   */
  const val PLAYER_EVENT_NEXT = 25

  /**
   * The logical resume and pause requests are separate ids from RESUME_REQUESTED and
   * PAUSE_REQUESTED, and MediaSessionController maps neither to a session state.
   */
  const val PLAYER_EVENT_TYPE_RESUME_LOGICAL_REQUESTED = 26

  const val PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED = 27


  /**
   * Event triggered when playback of all videos in a playlist has completed
   */
  const val PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED = 28

  /**
   * Event to make the layout progress bar visible
   */
  const val PLAYER_EVENT_PROGRESS_BAR_VISIBLE = 29

  /**
   * Event to make the layout progress bar invisible
   */
  const val PLAYER_EVENT_PROGRESS_BAR_GONE = 30

  /**
   * Event triggered when captions have been enabled
   *
   */
  const val PLAYER_EVENT_CAPTIONS_ENABLED = 31

  /**
   * Event triggered when captions have been disabled
   *
   */
  const val PLAYER_EVENT_CAPTIONS_DISABLED = 32

  /**
   * Event playback has stalled
   *
   */
  const val PLAYER_EVENT_PLAYBACK_STALLED = 33
}

/**
 * Shorthand for nameOf, e.g. 14.eventName() gives "PLAYER_EVENT_TYPE_LOAD_REQUESTED".
 */
fun Int.eventName() = nameOf(this)

/**
 * Returns the constant's own name for each known id. Any other value, e.g. 99, gives "Unknown
 * event with id: 99". The constants must keep distinct values, because a duplicated value would
 * always match the earlier branch.
 */
fun nameOf(eventType: Int): String {
  return when (eventType) {
    PlayerEventType.PLAYER_EVENT_TYPE_POSITION_UPDATE -> {
      "PLAYER_EVENT_TYPE_POSITION_UPDATE"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_START_PLAYING -> {
      "PLAYER_EVENT_TYPE_START_PLAYING"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_FINISHED -> {
      "PLAYER_EVENT_TYPE_FINISHED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_STARTED -> {
      "PLAYER_EVENT_TYPE_STARTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_ERROR -> {
      "PLAYER_EVENT_TYPE_ERROR"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_START_REBUFFERING -> {
      "PLAYER_EVENT_TYPE_START_REBUFFERING"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_END_REBUFFERING -> {
      "PLAYER_EVENT_TYPE_END_REBUFFERING"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_SWITCH_REQUESTED -> {
      "PLAYER_EVENT_TYPE_SWITCH_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_SWITCH -> {
      "PLAYER_EVENT_TYPE_SWITCH"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_LOADING -> {
      "PLAYER_EVENT_TYPE_LOADING"
    }
    PlayerEventType.PLAYER_EXTENDED_EVENT_BANDWIDTH_MEASURE -> {
      "PLAYER_EXTENDED_EVENT_BANDWIDTH_MEASURE"
    }
    PlayerEventType.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED -> {
      "PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE -> {
      "PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_SIZE_CHANGE -> {
      "PLAYER_EVENT_TYPE_SIZE_CHANGE"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_LOAD_REQUESTED -> {
      "PLAYER_EVENT_TYPE_LOAD_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_RESUME_REQUESTED -> {
      "PLAYER_EVENT_TYPE_RESUME_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_PAUSE_REQUESTED -> {
      "PLAYER_EVENT_TYPE_PAUSE_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_APP_SENT_TO_BACKGROUND -> {
      "PLAYER_EVENT_APP_SENT_TO_BACKGROUND"
    }
    PlayerEventType.PLAYER_EVENT_APP_SENT_TO_FOREGROUND -> {
      "PLAYER_EVENT_APP_SENT_TO_FOREGROUND"
    }
    PlayerEventType.PLAYER_EXTENDED_EVENT_SEEKING_STARTED -> {
      "PLAYER_EXTENDED_EVENT_SEEKING_STARTED"
    }
    PlayerEventType.PLAYER_EVENT_CHUNK_LOAD_COMPLETE -> {
      "PLAYER_EVENT_CHUNK_LOAD_COMPLETE"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_STOP_PLAYING -> {
      "PLAYER_EVENT_TYPE_STOP_PLAYING"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_PLAY_REQUESTED -> {
      "PLAYER_EVENT_TYPE_PLAY_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_APP_ON_DESTROY -> {
      "PLAYER_EVENT_APP_ON_DESTROY"
    }
    PlayerEventType.PLAYER_EVENT_PREV -> {
      "PLAYER_EVENT_PREV"
    }
    PlayerEventType.PLAYER_EVENT_NEXT -> {
      "PLAYER_EVENT_NEXT"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_RESUME_LOGICAL_REQUESTED -> {
      "PLAYER_EVENT_TYPE_RESUME_LOGICAL_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED -> {
      "PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED"
    }
    PlayerEventType.PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED -> {
      "PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED"
    }
    PlayerEventType.PLAYER_EVENT_PROGRESS_BAR_VISIBLE -> {
      "PLAYER_EVENT_PROGRESS_BAR_VISIBLE"
    }
    PlayerEventType.PLAYER_EVENT_PROGRESS_BAR_GONE -> {
      "PLAYER_EVENT_PROGRESS_BAR_GONE"
    }
    PlayerEventType.PLAYER_EVENT_CAPTIONS_ENABLED -> {
      "PLAYER_EVENT_CAPTIONS_ENABLED"
    }
    PlayerEventType.PLAYER_EVENT_CAPTIONS_DISABLED -> {
      "PLAYER_EVENT_CAPTIONS_DISABLED"
    }
    PlayerEventType.PLAYER_EVENT_PLAYBACK_STALLED -> {
      "PLAYER_EVENT_PLAYBACK_STALLED"
    }
    else -> {
      "Unknown event with id: $eventType"
    }
  }
}

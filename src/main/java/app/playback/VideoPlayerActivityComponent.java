package app.playback;

import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Cast target in BaseVideoPlayerActivity.inject; its single method receives the activity whose
 * fields it sets.
 */
public interface VideoPlayerActivityComponent {
    void injectVideoPlayerActivity(VideoPlayerActivity videoPlayerActivity);
}

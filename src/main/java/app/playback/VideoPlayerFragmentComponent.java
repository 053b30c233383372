package app.playback;

import tv.accedo.one.app.playback.VideoPlayerFragment;

/**
 * Cast target in BaseVideoPlayerFragment.inject; its single method receives the fragment whose
 * fields it sets.
 */
public interface VideoPlayerFragmentComponent {
    void injectVideoPlayerFragment(VideoPlayerFragment videoPlayerFragment);
}

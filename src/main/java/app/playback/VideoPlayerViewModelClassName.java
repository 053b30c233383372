package app.playback;

/**
 * Supplies the fully qualified class name of the video player ViewModel as a constant string.
 */
public final class VideoPlayerViewModelClassName {
    public static String viewModelClassName() {
        return "tv.accedo.one.app.playback.VideoPlayerViewModel";
    }
}

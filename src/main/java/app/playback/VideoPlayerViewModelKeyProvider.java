package app.playback;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Provides the video player ViewModel class name as a String key; get delegates to getKey, which
 * passes the constant through checkNotNullFromProvides before returning it.
 */
public final class VideoPlayerViewModelKeyProvider implements Provider<String> {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(VideoPlayerViewModelClassName.viewModelClassName());
    }

    @Override
    public String get() {
        return getKey();
    }
}

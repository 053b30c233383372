package app.playback;

import app.inject.Provider;

import dagger.internal.Preconditions;

public final class VideoPlayerViewModelKeyProvider implements Provider {
    public static String getKey() {
        // The key comes from VideoPlayerViewModelClassName.
        return Preconditions.c(VideoPlayerViewModelClassName.viewModelClassName());
    }
}

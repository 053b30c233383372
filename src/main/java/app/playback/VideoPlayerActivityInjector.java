package app.playback;

import billing.ConfigRepository;

import app.user.UserDataStore;

import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Writes the config repository and the user data store straight into the activity's fields, with
 * one static setter per dependency. Each setter takes the target activity first. Neither checks
 * its argument, so a null passed in is stored as is.
 */
public final class VideoPlayerActivityInjector {
    public static void setConfigRepository(
            VideoPlayerActivity videoPlayerActivity,
            ConfigRepository configRepository) {
        videoPlayerActivity.configRepository = configRepository;
    }

    public static void setUserDataStore(
            VideoPlayerActivity videoPlayerActivity,
            UserDataStore userDataStore) {
        videoPlayerActivity.userDataStore = userDataStore;
    }
}

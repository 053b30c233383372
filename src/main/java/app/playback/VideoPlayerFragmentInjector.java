package app.playback;

import app.consent.ConsentManagementFactory;
import plugins.PluginFactory;
import app.user.PreferencesDataStore;

import billing.ConfigRepository;

import tv.accedo.one.app.playback.VideoPlayerFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Assigns the fragment's five dependencies (analytics, config repository, consent management
 * factory, plugin factory and preferences data store), with one static setter per field. The
 * setters do not depend on each other, so their order does not matter. A field whose setter is
 * never called keeps whatever value the fragment gave it. None of the setters checks its argument
 * for null.
 */
public final class VideoPlayerFragmentInjector {
    public static void setAnalytics(
            VideoPlayerFragment videoPlayerFragment,
            OneAnalytics analytics) {
        videoPlayerFragment.analytics = analytics;
    }

    public static void setConfigRepository(
            VideoPlayerFragment videoPlayerFragment,
            ConfigRepository configRepository) {
        videoPlayerFragment.configRepository = configRepository;
    }

    public static void setConsentManagementFactory(
            VideoPlayerFragment videoPlayerFragment,
            ConsentManagementFactory consentManagementFactory) {
        videoPlayerFragment.consentManagementFactory = consentManagementFactory;
    }

    public static void setPluginFactory(
            VideoPlayerFragment videoPlayerFragment,
            PluginFactory pluginFactory) {
        videoPlayerFragment.pluginFactory = pluginFactory;
    }

    public static void setPreferencesDataStore(
            VideoPlayerFragment videoPlayerFragment,
            PreferencesDataStore preferencesDataStore) {
        videoPlayerFragment.preferencesDataStore = preferencesDataStore;
    }
}

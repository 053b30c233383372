/*
 * Serves as the player screen's generated component. The two inject methods copy services out of
 * the app's graph through the injector setters. viewModelFactory builds the player, program list
 * and cast view models from the same graph and the application.
 */
package tv.accedo.one.app.playback

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.playback.VideoPlayerActivityComponent
import app.playback.VideoPlayerActivityInjector
import app.playback.VideoPlayerFragmentComponent
import app.playback.VideoPlayerFragmentInjector
import app.playback.VideoPlayerViewModelKeyProvider
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.cast.ChromeCastViewModel
import tv.accedo.one.app.programlist.ProgramListViewModel

/**
 * The player screen's component: the object that the screen's injection glue gets as its generated
 * component. It injects the activity and the fragment from the app's graph and creates the view
 * models by their keys.
 */
class PlaybackComponent(private val graph: AppGraph, private val application: Application) :
    VideoPlayerActivityComponent, VideoPlayerFragmentComponent {

    /**
     * Only the config repository and the user data store are set on the activity.
     */
    override fun injectVideoPlayerActivity(videoPlayerActivity: VideoPlayerActivity) {
        VideoPlayerActivityInjector.setConfigRepository(videoPlayerActivity, graph.configRepository)
        VideoPlayerActivityInjector.setUserDataStore(videoPlayerActivity, graph.userDataStore)
    }

    /**
     * The fragment gets analytics, config, consent management, plugin factory and preferences from
     * the graph.
     */
    override fun injectVideoPlayerFragment(videoPlayerFragment: VideoPlayerFragment) {
        VideoPlayerFragmentInjector.setAnalytics(videoPlayerFragment, graph.analytics)
        VideoPlayerFragmentInjector.setConfigRepository(videoPlayerFragment, graph.configRepository)
        VideoPlayerFragmentInjector.setConsentManagementFactory(videoPlayerFragment, graph.consentManagementFactory)
        VideoPlayerFragmentInjector.setPluginFactory(videoPlayerFragment, graph.pluginFactory)
        VideoPlayerFragmentInjector.setPreferencesDataStore(videoPlayerFragment, graph.preferencesDataStore)
    }

    /** Creates the view models that the keys name. */
    val viewModelFactory = object : ViewModelProvider.Factory {
        // Each branch builds the class whose name matched, so the unchecked cast to T holds.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass.name) {
            // The player view model is matched by the key that VideoPlayerViewModelKeyProvider
            // supplies, not by a class literal.
            VideoPlayerViewModelKeyProvider.getKey() -> VideoPlayerViewModel(
                application, graph.playbackRepository, graph.contentRepository, graph.userDataStore, graph.downloadManager, graph.beaconRepository,
            ) as T
            ProgramListViewModel::class.java.name -> ProgramListViewModel(application) as T
            // The other two view models are matched by their plain class names.
            ChromeCastViewModel::class.java.name -> ChromeCastViewModel(graph.contentRepository, graph.playbackRepository, graph.userRepository) as T
            else -> throw IllegalArgumentException("No view model ${modelClass.name}")
        }
    }
}

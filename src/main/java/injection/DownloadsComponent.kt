package injection

import androidx.fragment.app.Fragment
import dagger.Lazy
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.downloads.DownloadsFragment

/**
 * The injection component of the downloads screen, on the app's object graph: its component
 * manager hands it to the screen's glue, which sets the screen's members.
 */
class DownloadsComponent(private val application: OneApplication) : GeneratedComponent, DownloadsFragmentInjector {

    private val graph get() = application.graph

    override fun injectFragment(fragment: DownloadsFragment) {
        DownloadsFragmentSetters.setAnalytics(fragment, graph.analytics)
        DownloadsFragmentSetters.setDownloadsDelegate(fragment, graph.configRepository)
        DownloadsFragmentSetters.setDownloadManager(fragment, Lazy { graph.downloadManager })
        DownloadsFragmentSetters.setDownloadListener(fragment, graph.navigationListenerFactory)
        DownloadsFragmentSetters.setDownloadProvider(fragment, graph.userDataStore)
    }

    companion object {
        fun componentManager(fragment: Fragment) = object : FragmentComponentManager(fragment) {
            override fun generatedComponent(): Any = DownloadsComponent(fragment.requireActivity().application as OneApplication)
        }
    }
}

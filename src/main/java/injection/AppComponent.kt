package injection

import android.app.Application
import android.app.Service
import androidx.fragment.app.Fragment
import dagger.Lazy
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.downloads.DownloadsFragment

/**
 * The component that the Hilt-style glue of the downloads and purchase screens asks for, on the
 * app's object graph: the application hands it out (flags, services), and the screens' component
 * managers hand it to their glue, which sets the screens' members from the graph.
 */
class AppComponent(private val application: Application, private val graph: AppGraph) :
    GeneratedComponent,
    FragmentComponent,
    ServiceComponent,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    DownloadsFragmentInjector {

    /** No flag is bound, so Fragment.getContext() keeps Hilt's behaviour: null once detached. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
        override fun service(service: Service): ServiceComponentBuilder = this
        override fun build(): ServiceComponent = this@AppComponent
    }

    override fun injectFragment(fragment: DownloadsFragment) {
        DownloadsFragmentSetters.setAnalytics(fragment, graph.analytics)
        DownloadsFragmentSetters.setDownloadsDelegate(fragment, graph.configRepository)
        DownloadsFragmentSetters.setDownloadManager(fragment, Lazy { graph.downloadManager })
        DownloadsFragmentSetters.setDownloadListener(fragment, graph.navigationListenerFactory)
        DownloadsFragmentSetters.setDownloadProvider(fragment, graph.userDataStore)
    }

    companion object {
        /** A screen's component manager: it hands out the application's component. */
        fun fragmentComponentManager(fragment: Fragment) = object : FragmentComponentManager(fragment) {
            override fun generatedComponent(): Any =
                (fragment.requireActivity().application as GeneratedComponentManager<*>).generatedComponent()
        }
    }
}

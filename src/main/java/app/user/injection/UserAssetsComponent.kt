/*
 * Wires the user-assets screen by hand from the application's object graph, with one object
 * implementing several Hilt interfaces. inject fills the fragment's four fields. The view-model
 * hooks register one view model class and map its name to a provider that builds it. This instance
 * serves as both the view-model component and its builder, so the builder calls return it.
 */
package app.user.injection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import components.json.OneJsonParser
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.user.UserAssetsFragment
import tv.accedo.one.app.user.UserAssetsViewModel

/**
 * The injection component of the user-assets screen, on the app's object graph: fills the
 * fragment's fields and makes its view model.
 */
class UserAssetsComponent(private val application: OneApplication) :
    GeneratedComponent,
    UserAssetsFragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    ViewModelComponentBuilder,
    ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /**
     * A getter, so each use reads application.graph afresh instead of keeping the graph from
     * construction.
     */
    private val graph get() = application.graph

    override fun inject(fragment: UserAssetsFragment) {
        UserAssetsFragmentMembersInjector.injectAnalytics(fragment, graph.analytics)
        UserAssetsFragmentMembersInjector.injectController(fragment, graph.configRepository)
        UserAssetsFragmentMembersInjector.injectCallback(fragment, graph.navigationListenerFactory)
        UserAssetsFragmentMembersInjector.injectHelper(fragment, graph.viewFactory)
    }

    /**
     * The set names the one view model class this factory may create, and it has to match the key
     * used in getHiltViewModelMap.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            application, setOf(UserAssetsViewModelClassNameProvider.getProvidedClassName()), this,
        )

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

    override fun build(): ViewModelComponent = this

    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = mapOf(
        UserAssetsViewModelClassName.getViewModelClassName() to Provider {
            // Each call of the provider builds a new view model with a new JSON parser.
            UserAssetsViewModel(application, graph.configRepository, graph.dynamicUiRepository, OneJsonParser())
        },
    )
}

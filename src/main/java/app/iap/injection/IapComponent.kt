/*
 * An injection component for the purchase screens, the restore dialog and the validation service.
 * One object implements the component, fragment entry point and view model builder interfaces at
 * once. Every dependency is read from the application's graph when it is used. The view model path
 * runs from getHiltInternalFactoryFactory, through savedStateHandle and build (both of which
 * return this object), to getHiltViewModelMap, which makes the restore dialog's view model.
 * componentManager hands out a new component each time one is requested.
 */
package app.iap.injection

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import io.RestorePurchaseComponent
import io.RestorePurchaseFragmentInjector
import io.ViewModelNameProvider
import javax.inject.Provider
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.iap.IAPDialogFragment
import tv.accedo.one.app.iap.IAPFragment
import tv.accedo.one.app.iap.IAPValidationService
import tv.accedo.one.app.iap.restore.RestorePurchaseDialog
import tv.accedo.one.app.iap.restore.RestorePurchaseViewModel

/**
 * The injection component of the purchase screens and the validation service, on the app's object
 * graph: fills their fields and makes the restore dialog's view model.
 */
class IapComponent(private val application: OneApplication) :
    GeneratedComponent,
    ServiceComponent,
    IapFragmentComponent,
    IapDialogFragmentComponent,
    IapValidationServiceComponent,
    RestorePurchaseComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    ViewModelComponentBuilder,
    ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /**
     * A getter rather than a stored value, so the graph is read from the application on every
     * access.
     */
    private val graph get() = application.graph

    /**
     * The presenter of the purchase screen receives the config repository.
     */
    override fun inject(iapFragment: IAPFragment) {
        IapFragmentInjections.setPresenter(iapFragment, graph.configRepository)
        IapFragmentInjections.setAnalytics(iapFragment, graph.analytics)
    }

    override fun inject(iapDialogFragment: IAPDialogFragment) {
        iapDialogFragment.configRepository = graph.configRepository
    }

    override fun inject(iapValidationService: IAPValidationService) {
        // The service's fields are filled through setters from the graph's billing, user, config
        // and plugin provider entries.
        IapValidationServiceInjections.setPluginStore(iapValidationService, graph.billingDataStore)
        IapValidationServiceInjections.setAnalyticsSink(iapValidationService, graph.userDataStore)
        IapValidationServiceInjections.setDataSource(iapValidationService, graph.billingRepository)
        IapValidationServiceInjections.setValidator(iapValidationService, graph.userRepository)
        IapValidationServiceInjections.setPresenter(iapValidationService, graph.configRepository)
        IapValidationServiceInjections.setPluginProvider(iapValidationService, graph.iapPluginProvider)
    }

    override fun inject(fragment: RestorePurchaseDialog) {
        RestorePurchaseFragmentInjector.injectConfigRepository(fragment, graph.configRepository)
    }

    /**
     * The set of view model names holds only the name used as the key in getHiltViewModelMap, so
     * the names and the providers are keyed alike.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, setOf(ViewModelNameProvider.viewModelName()), this)

    /**
     * The handle is ignored. The builder is this component itself, and the view model is built
     * from the billing repository alone.
     */
    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

    override fun build(): ViewModelComponent = this

    /**
     * The provider builds a new RestorePurchaseViewModel each time it is called.
     */
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = mapOf(
        ViewModelNameProvider.viewModelName() to Provider { RestorePurchaseViewModel(graph.billingRepository) },
    )

    companion object {
        /** The component manager of a purchase screen: it hands out this component. */
        fun componentManager(fragment: Fragment) = object : FragmentComponentManager(fragment) {
            // requireActivity throws if the fragment is not attached. The cast fails if the
            // application is not a OneApplication.
            override fun generatedComponent(): Any = IapComponent(fragment.requireActivity().application as OneApplication)
        }
    }
}

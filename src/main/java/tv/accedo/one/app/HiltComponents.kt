/*
 * Implements by hand the Hilt entry points that Hilt's component managers and the generated
 * injectors ask for, and answers them from AppGraph. The chain runs from this application
 * component to a retained component, then to an activity component, then to a fragment component;
 * services get an IapComponent. Every builder ignores the activity, fragment, service or
 * saved-state handle it receives and builds a fresh component. All activity and fragment
 * components share one lazy factoryFactory and one viewModels map, so they make their view models
 * the same way.
 */
package tv.accedo.one.app

import android.app.Activity
import android.app.Application
import android.app.Service
import app.iap.injection.IapComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.authentication.injection.AuthenticationActivityComponent
import app.authentication.injection.AuthenticationActivityInjections
import app.authentication.injection.SharedViewModelProvider
import app.ui.hilt.UiTestInjector
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider
import personalisation.PersonalisationDialogFragmentInjector
import personalisation.PersonalisationViewModelKeyProvider
import prinetia.PrineTiaFragmentInjector
import prinetia.PrineTiaFragmentMembersInjector
import prinetia.PrineTiaViewModelKeyProvider
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.authentication.SharedViewModel
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel
import tv.accedo.one.app.uitest.UiTestFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.app.personalisation.PersonalisationViewModel

/**
 * The Hilt components that the tree's injection glue (Hilt_* bases, *Injector, *Component) asks
 * Hilt's component managers for: the application's, and one per activity, fragment and view model,
 * each building the next. They hand out the objects of the app's graph.
 */
class HiltComponents(private val application: Application, private val graph: AppGraph) :
    GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint {

    /** The view models that Hilt's factory makes, by their keys. */
    private val viewModels: Map<String, Provider<ViewModel>> = mapOf(
        PrineTiaViewModelKeyProvider.getViewModelKey() to Provider { graph.createViewModel(PrineTiaViewModel::class.java) },
        SharedViewModelProvider.getViewModelName() to Provider { SharedViewModel() },
        PersonalisationViewModelKeyProvider.getViewModelKey() to Provider { graph.createViewModel(PersonalisationViewModel::class.java) },
    )

    /**
     * The saved-state handle is dropped. Each build returns a new component that exposes the same
     * viewModels map.
     */
    private val viewModelComponentBuilder = object : ViewModelComponentBuilder {
        override fun savedStateHandle(handle: SavedStateHandle) = this

        override fun build(): ViewModelComponent = object : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
            override fun getHiltViewModelMap() = viewModels
        }
    }

    /**
     * Built once, on the first request from an activity or fragment component. The map's keys are
     * the view models that Hilt's factory makes itself; other classes go to the default factory.
     */
    private val factoryFactory by lazy {
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, viewModels.keys, viewModelComponentBuilder)
    }

    /** The fragment component, for a fragment with the glue in an activity without it (the personalisation dialog). */
    fun fragmentComponent(): Any = FragmentComponentImpl()

    /**
     * An empty set leaves the flag unset, so Hilt applies its default behaviour.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /** The services' component: the purchase validation service's. */
    override fun serviceComponentBuilder() = object : ServiceComponentBuilder {
        override fun service(service: Service) = this

        // The cast throws ClassCastException if the application is not a OneApplication.
        override fun build(): ServiceComponent = IapComponent(application as OneApplication)
    }

    /**
     * Each call builds a new retained component with its own lifecycle.
     */
    override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { RetainedComponent() }

    inner class RetainedComponent :
        ActivityRetainedComponent,
        GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint {
        /**
         * Created once per retained component and returned unchanged by every call, so all callers
         * share one lifecycle.
         */
        private val lifecycle: ActivityRetainedLifecycle = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance()

        override fun getActivityRetainedLifecycle() = lifecycle

        override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
            override fun activity(activity: Activity) = this

            // Each build makes a new component. The component holds no state of its own and reads
            // everything from the graph.
            override fun build(): ActivityComponent = ActivityComponentImpl()
        }
    }

    inner class ActivityComponentImpl :
        ActivityComponent,
        GeneratedComponent,
        AuthenticationActivityComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint {

        /**
         * Only the presenter and the analytics are set, and the presenter receives the config
         * repository.
         */
        override fun inject(authenticationActivity: AuthenticationActivity) {
            AuthenticationActivityInjections.setPresenter(authenticationActivity, graph.configRepository)
            AuthenticationActivityInjections.setAnalytics(authenticationActivity, graph.analytics)
        }

        /**
         * The same factoryFactory as the fragment components, so view-model keys match across
         * levels.
         */
        override fun getHiltInternalFactoryFactory() = factoryFactory

        override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this

            // The fragment passed to fragment() is ignored, so every fragment gets an equal,
            // stateless component.
            override fun build(): FragmentComponent = FragmentComponentImpl()
        }
    }

    /**
     * Internal, because fragmentComponent() returns it as Any for callers outside the Hilt chain.
     */
    internal inner class FragmentComponentImpl :
        FragmentComponent,
        GeneratedComponent,
        PrineTiaFragmentInjector,
        UiTestInjector,
        PersonalisationDialogFragmentInjector,
        DefaultViewModelFactories.FragmentEntryPoint {

        /**
         * The fragment's view-model factory member receives the config repository from the graph.
         */
        override fun injectPrineTiaFragment(prineTiaFragment: PrineTiaFragment) {
            PrineTiaFragmentMembersInjector.injectViewModelFactory(prineTiaFragment, graph.configRepository)
        }

        /** The UI-test fragment has no members to inject. */
        override fun injectUiTestFragment(uiTestFragment: UiTestFragment) {}

        /**
         * The field is set directly rather than through a members injector.
         */
        override fun injectPersonalisationDialogFragment(personalisationDialogFragment: PersonalisationDialogFragment) {
            personalisationDialogFragment.configRepository = graph.configRepository
        }

        /**
         * The same lazy factoryFactory as the activity component, shared by every fragment.
         */
        override fun getHiltInternalFactoryFactory() = factoryFactory
    }
}

package app.user.injection;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.user.UserAssetsFragment;

public abstract class HiltUserAssetsFragment extends Fragment implements GeneratedComponentManagerHolder {

    // Holds a reference to the ComponentManager for this Fragment
    public volatile FragmentComponentManager
            componentManager;

    // Used to ensure thread-safety when accessing the component manager within this Fragment
    public final Object componentManagerLock = new Object();

    // Holds a reference to the context wrapper for this Fragment's component
    public ContextWrapper componentContext;

    // Specifies if the Fragment has injected
    public boolean injected = false;
    // Whether getContext() keeps returning the component context when the Fragment has no context of its own
    public boolean isHiltContext;

    public HiltUserAssetsFragment() {}

    public HiltUserAssetsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    // Initializes the component context for this Fragment.
    private void initializeComponentContext() {
        // Both fields are set only on the first call, from the base context seen then; later calls
        // keep that first wrapper and flag, even after a re-attach.
        if (componentContext == null) {
            componentContext =
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /** Creates the component manager for this Fragment if it hasn't been created. */
    public final FragmentComponentManager componentManager() {
        // Double-checked locking. The volatile field makes a published manager visible to other
        // threads, and the lock keeps createComponentManager from running more than once.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /** Override to create a custom component manager for this Fragment */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // While detached, super.getContext() is null, and null is returned unless isHiltContext
        // was recorded as true. Otherwise the wrapper is created lazily here.
        if (super.getContext() == null && !isHiltContext) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // Both onAttach overloads call inject, and the framework can deliver both for one attach.
        // The flag is set first so the second call is a no-op.
        if (!injected) {
            injected = true;
            // The generated component must implement UserAssetsFragmentComponent, or this cast
            // fails.
            UserAssetsFragmentComponent fragmentComponent = ((UserAssetsFragmentComponent) generatedComponent());
            UserAssetsFragment uncheckedFragment = UnsafeCasts.unsafeCast(this);
            fragmentComponent.inject(uncheckedFragment);
        }
    }

    // Give hilt a chance to inject the user's Fragment, which it needs by this point.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This runs before initializeComponentContext, so it compares against a wrapper from an
        // earlier attach. The condition holds on a first attach, or when that wrapper belongs to
        // this same activity.
        Preconditions.checkState(
                componentContext == null
                        || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be"
                        + " retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    // Give hilt a chance to clone the layout inflater and put itself into it
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone carries a wrapper context, so views inflated for this fragment see the
        // component context. The base inflater itself is left unchanged.
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }
}

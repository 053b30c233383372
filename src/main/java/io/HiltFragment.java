/*
 * Base DialogFragment that wires the fragment into Hilt-style dependency injection. On attach it
 * wraps the host context through FragmentComponentManager, builds the component manager lazily,
 * and injects the fragment as a RestorePurchaseDialog exactly once. getContext and
 * onGetLayoutInflater hand out wrapped contexts so views and lookups see the component. The
 * default ViewModel factory is routed through DefaultViewModelFactories.
 */
package io;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import tv.accedo.one.app.iap.restore.RestorePurchaseDialog;

public abstract class HiltFragment extends DialogFragment implements GeneratedComponentManagerHolder {

    /**
     * Volatile so the double-checked lazy init in componentManager publishes a fully built manager
     * to other threads.
     */
    public volatile FragmentComponentManager cachedComponentManager;

    public final Object componentManagerLock = new Object();
    public ContextWrapper componentContext;
    public boolean parentContextAvailable;

    public boolean injected = false;

    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Records whether the context fix flag is disabled; getContext uses this to decide
            // whether to return null when the fragment has no context.
            parentContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Returns the lazily created component manager for the fragment.
     */
    public final FragmentComponentManager componentManager() {
        if (cachedComponentManager == null) {
            synchronized (componentManagerLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    @Override
    public Context getContext() {
        // With no base context and the flag false, returns null instead of building a wrapper
        // around a null context.
        if (super.getContext() == null && !parentContextAvailable) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }


    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a wrapped context so inflated views resolve the fragment's
        // component.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        // The wrapper must exist before inject, since injection reaches the component through
        // componentManager.
        inject();
    }

    /**
     * Injects the fragment once; later calls do nothing.
     */
    public void inject() {
        if (!injected) {
            // The flag is set before the component call, so a second onAttach skips injection even
            // if the first call has not returned.
            injected = true;
            ((RestorePurchaseComponent) generatedComponent())
                    .inject((RestorePurchaseDialog) UnsafeCasts.unsafeCast(this));

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = componentContext;
        // Fails when a wrapper already exists but its activity differs from the new one, which
        // stops reuse of the fragment across activities.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        initializeComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so ViewModels can come from the Hilt graph.
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}

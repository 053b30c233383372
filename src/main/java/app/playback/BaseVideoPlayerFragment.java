/*
 * Injects the video player fragment when it is attached. Both onAttach overloads first wrap the
 * host context through FragmentComponentManager and then call inject, which acts once per
 * instance. getContext returns that wrapper instead of the raw context, and onGetLayoutInflater
 * clones the inflater into a wrapper as well, so both the fragment's code and its inflated views
 * see the wrapped context. The component manager is created lazily under a lock. The Activity
 * overload of onAttach refuses a host activity that differs from the one the wrapper was made for.
 */
package app.playback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.playback.VideoPlayerFragment;

/**
 * Base for VideoPlayerFragment that injects it when it is attached.
 */
public abstract class BaseVideoPlayerFragment extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Created on the first attach or getContext call and then kept; the Activity overload of
     * onAttach compares new hosts against the activity this wrapper holds.
     */
    private ContextWrapper componentContext;
    /**
     * volatile for the same unlocked first check as in BaseVideoPlayerActivity.componentManager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock;
    /**
     * Hilt 2.40.5 has no switch for the getContext fix, so it stays on (false).
     */
    private boolean disableGetContextFix;
    private boolean injected;

    public BaseVideoPlayerFragment() {
        this.componentManagerLock = new Object();
        this.injected = false;
    }

    /**
     * Passes the layout resource id to Fragment's int constructor; like the no-argument
     * constructor, it must create the lock itself because the field is final.
     */
    public BaseVideoPlayerFragment(final int n) {
        super(n);
        this.componentManagerLock = new Object();
        this.injected = false;
    }

    private void initializeComponentContext() {
        if (this.componentContext == null) {
            // Wraps super.getContext, not this.getContext, which would call back into the override
            // below.
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // While the fragment is detached, super.getContext is null, and returning null here keeps
        // initializeComponentContext from wrapping a null context.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        this.initializeComponentContext();
        return this.componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // Both onAttach overloads call this on every attach, so this flag is what keeps a
        // re-attach from injecting a second time.
        if (!this.injected) {
            this.injected = true;
            ((VideoPlayerFragmentComponent) this.generatedComponent()).injectVideoPlayerFragment(
                    (VideoPlayerFragment) UnsafeCasts.<VideoPlayerFragment>unsafeCast(this));
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ContextWrapper componentContext = this.componentContext;
        boolean sameContext;
        // A wrapper left from an earlier attach whose activity differs from the new one means the
        // instance moved between hosts, so checkState throws with the message below; with no
        // wrapper yet, the check passes.
        if (componentContext != null
                && FragmentComponentManager.findActivity(componentContext) != activity) {
            sameContext = false;
        } else {
            sameContext = true;
        }
        Preconditions.checkState(sameContext,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Creates the wrapper only if none exists, so after the check an existing wrapper is
        // reused as is.
        this.initializeComponentContext();
        this.inject();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.initializeComponentContext();
        this.inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(final Bundle bundle) {
        final LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Cloning keeps the inflater's settings while giving views inflated by this fragment a
        // context wrapped for the fragment's component.
        return onGetLayoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }
}

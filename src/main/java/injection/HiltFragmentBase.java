/*
 * Fragment base that lazily builds a Hilt FragmentComponentManager, wraps the fragment's context
 * so lookups go through that component, and injects dependencies once per instance. getContext and
 * both onAttach overloads share initializeComponentContext, which creates the wrapper only once.
 * inject treats the generated component as a DownloadsFragmentInjector and this fragment as a
 * DownloadsFragment.
 */
package injection;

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

import tv.accedo.one.app.downloads.DownloadsFragment;

public abstract class HiltFragmentBase extends Fragment implements GeneratedComponentManagerHolder {

  public HiltFragmentBase() {
    super();
  }

  public HiltFragmentBase(int i) {
    super(i);
  }
  public volatile FragmentComponentManager cachedComponentManager;
  public final Object componentLock = new Object();
  public boolean injected = false;

  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the volatile field lets readers skip the lock once it is set, and
    // the lock keeps two threads from each creating a manager.
    if (cachedComponentManager == null) {
      synchronized (componentLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  /**
   * Creates the component manager returned by {@link #componentManager}. Subclasses can override
   * this to provide their own implementation.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ContextWrapper contextWrapper;
  public boolean hasHiltContext;

  @Override
  public Context getContext() {
    // Returns null before attach. After detach it keeps returning the wrapper only if
    // hasHiltContext was set, and a wrapper always exists by then.
    if (super.getContext() == null && !hasHiltContext) {
      return null;
    }
    initializeComponentContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private void initializeComponentContext() {
    // Later attaches reuse the first wrapper and the flag computed with it.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper wrapper = contextWrapper;
    // Reattaching to a different activity than the wrapper's throws IllegalStateException. A first
    // attach passes because no wrapper exists yet.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned so views inflated by this fragment get the Hilt-wrapped context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public void inject() {
    // Both onAttach overloads call inject, and both can run for one attach, so the flag makes
    // injection happen only once.
    if (!injected) {
      injected = true;
      ((DownloadsFragmentInjector) generatedComponent()).injectFragment((DownloadsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

}

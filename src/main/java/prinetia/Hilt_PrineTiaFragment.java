/*
 * Sets up Hilt injection for a plain fragment. Attaching wraps the host context, builds the
 * component manager on first use, and injects the PrineTiaFragment subclass once. getContext
 * returns that wrapper, the layout inflater is cloned onto a wrapper around itself, and Hilt's
 * fragment factory wraps the default view model factory.
 */
package prinetia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

public abstract class Hilt_PrineTiaFragment extends Fragment implements GeneratedComponentManagerHolder {

  public ContextWrapper componentContext;

  public boolean disableGetContextFix;

  public volatile FragmentComponentManager cachedComponentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_PrineTiaFragment(int arg0) {
    super(arg0);
  }

  public Hilt_PrineTiaFragment() {
    super();
  }

  @Override
  public Context getContext() {
    // Returns null while the fragment has no base context, unless the fix flag read at wrapper
    // creation is set.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  private void initializeComponentContext() {
    // Builds the wrapper only once; later attaches reuse it, which is why onAttach(Activity)
    // checks that the activity matches.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

    @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through this inflater see a context wrapper tied to this fragment rather than
    // the plain host context.
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  public final FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      // Checked again inside the lock so two threads that both pass the first null check create
      // only one manager.
      synchronized (componentManagerLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // The flag is raised before the component is called, so repeated onAttach calls inject at
      // most once.
      injected = true;
      ((PrineTiaFragmentInjector) generatedComponent()).injectPrineTiaFragment(
          UnsafeCasts.<PrineTiaFragment>unsafeCast(this)
      );
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // If a wrapper exists from an earlier attach, the new activity must be the one that wrapper
    // holds, or checkState fails.
    Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Same order as the Activity overload: base attach, then the wrapper, then injection, but
    // without the activity check.
    initializeComponentContext();
    inject();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}

/*
 * Sets up Hilt injection for a dialog fragment. On attach it wraps the host context, builds a
 * component manager when first needed, and injects the subclass once through that component.
 * getContext hands out the same wrapper, the layout inflater is cloned onto a wrapper, and view
 * models get a factory layered over the default one.
 */
package personalisation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.personalisation.PersonalisationDialogFragment;

public abstract class Hilt_PersonalisationDialogFragment extends DialogFragment implements GeneratedComponentManagerHolder {

  /**
   * Created on the first attach from the host context and reused afterwards.
   */
  public ContextWrapper componentContext;

  /**
   * Read from the host context when the wrapper is built; when true, getContext returns the
   * wrapper even while the base context is null.
   */
  public boolean disableGetContextFix;

  /**
   * Volatile so the unlocked null check in componentManager sees a fully published manager.
   */
  public volatile FragmentComponentManager cachedComponentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Set before the component call, so a second attach skips injection.
   */
  public boolean injected = false;

  public Hilt_PersonalisationDialogFragment(int arg0) {
    super(arg0);
  }

  public Hilt_PersonalisationDialogFragment() {
    super();
  }

  @Override
  public Context getContext() {
    // Before attach the base context is null, so no wrapper is handed out unless the fix flag is
    // set.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  public final FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      // Double-checked locking means only the first caller under the lock creates the manager.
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
      injected = true;
      ((PersonalisationDialogFragmentInjector) generatedComponent()).injectPersonalisationDialogFragment(
          UnsafeCasts.<PersonalisationDialogFragment>unsafeCast(this)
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
    // A wrapper left from an earlier attach must belong to this same activity, or the state check
    // fails.
    Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    // Runs after super.onAttach so the base context exists to wrap, and before inject.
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
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}

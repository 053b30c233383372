/*
 * Gives a fragment its own dependency-injection component and injects the fragment once when it is
 * attached. componentManager creates the component manager lazily and caches it, and
 * generatedComponent and inject both go through it. Both onAttach overloads build a context
 * wrapper before injecting, and getContext and the layout inflater then hand out that wrapped
 * context.
 */
package app.ui.hilt;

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

import tv.accedo.one.app.uitest.UiTestFragment;

public abstract class HiltFragment extends Fragment implements GeneratedComponentManagerHolder {

  /**
   * Volatile so the unlocked first read in componentManager sees a fully built manager.
   */
  public volatile FragmentComponentManager cachedComponentManager;
  public final Object componentLock = new Object();
  /**
   * Stops a second attach from injecting the same instance twice.
   */
  public boolean injected = false;

  public HiltFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  public HiltFragment() {
  }

  public ContextWrapper contextWrapper;

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }


  /**
   * Builds the wrapper only once, so later calls keep the first wrapper even if the base context
   * changes.
   */
  private void initializeComponentContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);

      // Whether getContext() may still return the wrapper once the fragment has no base context
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // The cached wrapper is tied to the first activity, so attaching to a different one fails
    // here; a null wrapper means this is the first attach.
    Preconditions.checkState(
      wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments"
        + " should not be retained.");
    initializeComponentContext();
    inject();
  }

  public boolean disableGetContextFix;

  /**
   * Returns the Hilt context wrapper, or null when the fragment has no base context and the
   * get-context fix is not disabled.
   */
  @Override
  public Context getContext() {
    // After detach the base context is null, so callers get null rather than the old wrapper
    // unless the fix is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater so that views inflated through it get a context wrapped for this
    // fragment.
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  public void inject() {
    if (!injected) {
      // Set before injecting, so a repeat call returns at once.
      injected = true;
      ((UiTestInjector) (this.generatedComponent())).injectUiTestFragment(UnsafeCasts.<UiTestFragment>unsafeCast(this));
    }
  }

  public final FragmentComponentManager componentManager() {
    if (this.cachedComponentManager == null) {
      synchronized (this.componentLock) {
        // The second check inside the lock stops two threads that both saw null from each creating
        // a manager.
        if (this.cachedComponentManager == null) {
          this.cachedComponentManager = createComponentManager();
        }
      }
    }

    return this.cachedComponentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so that view models can be supplied through the injection
    // component.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}

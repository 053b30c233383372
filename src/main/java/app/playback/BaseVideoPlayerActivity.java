/*
 * Gives the video player activity its dependencies once it has a context. A listener registered in
 * the constructor calls inject, which casts the component from the lazily created
 * ActivityComponentManager to VideoPlayerActivityComponent and passes this activity to it. The
 * manager is built at most once under a lock, and the injected flag stops a later call from
 * injecting again. The default ViewModel factory is wrapped by DefaultViewModelFactories around
 * the superclass factory.
 */
package app.playback;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Base for VideoPlayerActivity that injects it once a context is available.
 */
public abstract class BaseVideoPlayerActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * volatile so the unlocked null check in componentManager sees a manager fully published by
     * another thread.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock;
    private boolean injected;

    public BaseVideoPlayerActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Context-available listeners run before the superclass onCreate, so the injected fields
        // are set before the activity's own setup reads them.
        this._initHiltInternal();
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                BaseVideoPlayerActivity.this.inject();
            }
        });
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from each creating a manager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // The flag is set before the cast and the injection call, so if either throws, a later
        // call will not try again.
        if (!this.injected) {
            this.injected = true;
            ((VideoPlayerActivityComponent) this.generatedComponent()).injectVideoPlayerActivity(
                    (VideoPlayerActivity) UnsafeCasts.<VideoPlayerActivity>unsafeCast(this));
        }
    }
}

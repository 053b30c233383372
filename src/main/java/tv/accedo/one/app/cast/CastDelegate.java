package tv.accedo.one.app.cast;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import castlistener.CastSessionListener;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Cast listeners are registered only between ON_RESUME and ON_PAUSE of the observed lifecycle.
 * Listeners added while resumed are registered at once.
 */
public final class CastDelegate implements LifecycleObserver {
    public final Activity activity;
    public HashSet<CastSessionListener> mediaListeners;
    public HashSet<CastStateListener> sessionListeners;
    public CastContext sessionManager;
    public SessionManager castSession;
    public boolean resumed;

    public CastDelegate(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        this.activity = activity;
        mediaListeners = new HashSet<>();
        sessionListeners = new HashSet<>();
        // Both may be null, and every method below checks before use.
        sessionManager = CastContext.getSharedInstance(activity);
        castSession = sessionManager == null ? null : sessionManager.getSessionManager();
        // This built-in listener refreshes the options menu when a session starts or resumes. All
        // other callbacks keep the default behavior.
        mediaListeners.add(new CastSessionListener() {
            @Override
            public void onSessionResumeFailed(CastSession session, int code) {
                CastSessionListener.DefaultImpls.onSessionResumeFailed(this, session, code);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Intrinsics.checkNotNullParameter(sessionId, "sessionId");
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                CastSessionListener.DefaultImpls.onSessionResuming(this, session, sessionId);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int code) {
                CastSessionListener.DefaultImpls.onSessionStartFailed(this, session, code);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                CastSessionListener.DefaultImpls.onSessionStarting(this, session);
            }

            @Override
            public void onSessionEnding(CastSession session) {
                CastSessionListener.DefaultImpls.onSessionEnding(this, session);
            }

            @Override
            public void onSessionSuspended(CastSession session, int code) {
                CastSessionListener.DefaultImpls.onSessionSuspended(this, session, code);
            }

            @Override
            public void onSessionEnded(CastSession session, int code) {
                CastSessionListener.DefaultImpls.onSessionEnded(this, session, code);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                getActivity().invalidateOptionsMenu();
            }
        });
    }


    /**
     * Adapter for the result callback in sendMessage. It passes the status result straight to
     * completion.
     */
    public static final void onMessageResult(Function1<? super Boolean, Unit> completion, Status status) {
        Intrinsics.checkNotNullParameter(completion, "$completion");
        completion.invoke(status.isSuccess());
    }

    /**
     * Null is ignored, and the HashSet drops duplicates. A listener added while paused is
     * registered at the next onResume. Returns this for chaining.
     */
    public final CastDelegate addSessionListener(CastStateListener listener) {
        if (listener != null) {
            sessionListeners.add(listener);
            if (resumed) {
                CastContext sm = sessionManager;
                if (sm != null) {
                    sm.addCastStateListener(listener);
                }
            }
        }
        return this;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Returns 1 when there is no session manager.
     */
    public final int getCastState() {
        CastContext sm = sessionManager;
        return sm == null ? 1 : sm.getCastState();
    }

    /**
     * With no current session or no media client, listener.onFailure is called if given, and no
     * request is sent.
     */
    public final void loadMedia(MediaInfo mediaInfo, long currentPosition, boolean isAutoPlay, final LoadListener listener) {
        Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");
        CastSession session = castSession == null ? null : castSession.getCurrentCastSession();
        CastSession currentSession = castSession == null ? null : castSession.getCurrentCastSession();
        RemoteMediaClient client = currentSession == null ? null : currentSession.getRemoteMediaClient();
        if (session == null || client == null) {
            if (listener != null) {
                listener.onFailure();
            }
        } else {
            // The callback is set before the load request, so it is in place when the result
            // arrives.
            client.registerCallback(new MediaLoadCallback(session, client, this, listener));
            client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setCurrentTime(currentPosition).setAutoplay(isAutoPlay).build());
        }
    }

    /**
     * All three arguments must be non-null. If sending throws, the stack trace is printed and
     * completion receives false.
     */
    public final void sendMessage(String channel, String message, Function1<? super Boolean, Unit> completion) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(completion, "completion");
        CastSession session = castSession == null ? null : castSession.getCurrentCastSession();
        try {
            if (session != null) {
                session.sendMessage(channel, message).setResultCallback(status -> onMessageResult(completion, status));
            } else {
                completion.invoke(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            completion.invoke(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        // resumed is cleared first, so later addSessionListener calls only record the listener
        // until the next resume.
        resumed = false;
        for (CastSessionListener mediaListener : mediaListeners) {
            if (castSession == null) {
                continue;
            }
            castSession.removeSessionManagerListener(mediaListener, CastSession.class);
        }
        for (CastStateListener sessionListener : sessionListeners) {
            if (sessionManager == null) {
                continue;
            }
            sessionManager.removeCastStateListener(sessionListener);
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        // Mirrors onPause: every stored listener is registered again, skipping whichever owner is
        // null.
        resumed = true;
        for (CastSessionListener mediaListener : mediaListeners) {
            if (castSession == null) {
                continue;
            }
            castSession.addSessionManagerListener(mediaListener, CastSession.class);
        }
        for (CastStateListener sessionListener : sessionListeners) {
            if (sessionManager == null) {
                continue;
            }
            sessionManager.addCastStateListener(sessionListener);
        }
    }

    public interface LoadListener {
        void onFailure();
        void onSuccess();
    }
}

package tv.accedo.one.app.cast;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import castlistener.CastSessionListener;

import castmedia.LoadRequest;

import castsession.CastSessionHandle;
import castsession.CastStateObserver;
import castsession.SessionRegistry;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.Status;

import functions.OneArgFunction;

import internal.Checks;

import java.util.HashSet;

import runtime.UnitValue;

/**
 * Cast listeners are registered only between ON_RESUME and ON_PAUSE of the observed lifecycle.
 * Listeners added while resumed are registered at once.
 */
public final class CastDelegate implements LifecycleObserver {
    public final Activity activity;
    public HashSet<CastSessionListener> mediaListeners;
    public HashSet<CastStateObserver> sessionListeners;
    public com.google.android.gms.cast.framework.a_2 sessionManager;
    public SessionRegistry castSession;
    public boolean resumed;

    public CastDelegate(Activity activity) {
        Checks.checkParameter(activity, "activity");

        this.activity = activity;
        mediaListeners = new HashSet<>();
        sessionListeners = new HashSet<>();
        // Both may be null, and every method below checks before use.
        sessionManager = com.google.android.gms.cast.framework.a_2.g(activity);
        castSession = sessionManager == null ? null : sessionManager.e();
        // This built-in listener refreshes the options menu when a session starts or resumes. All
        // other callbacks keep the default behavior.
        mediaListeners.add(new CastSessionListener() {
            @Override
            public void onSessionResumeFailed(CastSessionHandle session, int code) {
                CastSessionListener.DefaultImpls.onSessionResumeFailed(this, session, code);
            }

            @Override
            public void onSessionStarted(CastSessionHandle session, String sessionId) {
                Checks.checkParameter(sessionId, "sessionId");
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onSessionResuming(CastSessionHandle session, String sessionId) {
                CastSessionListener.DefaultImpls.onSessionResuming(this, session, sessionId);
            }

            @Override
            public void onSessionStartFailed(CastSessionHandle session, int code) {
                CastSessionListener.DefaultImpls.onSessionStartFailed(this, session, code);
            }

            @Override
            public void onSessionStarting(CastSessionHandle session) {
                CastSessionListener.DefaultImpls.onSessionStarting(this, session);
            }

            @Override
            public void onSessionEnding(CastSessionHandle session) {
                CastSessionListener.DefaultImpls.onSessionEnding(this, session);
            }

            @Override
            public void onSessionSuspended(CastSessionHandle session, int code) {
                CastSessionListener.DefaultImpls.onSessionSuspended(this, session, code);
            }

            @Override
            public void onSessionEnded(CastSessionHandle session, int code) {
                CastSessionListener.DefaultImpls.onSessionEnded(this, session, code);
            }

            @Override
            public void onSessionResumed(CastSessionHandle session, boolean wasSuspended) {
                getActivity().invalidateOptionsMenu();
            }
        });
    }


    /**
     * Adapter for the result callback in sendMessage. It passes the status result straight to
     * completion.
     */
    public static final void onMessageResult(OneArgFunction<? super Boolean, UnitValue> completion, Status status) {
        Checks.checkParameter(completion, "$completion");
        completion.invoke(status.p());
    }

    /**
     * Null is ignored, and the HashSet drops duplicates. A listener added while paused is
     * registered at the next onResume. Returns this for chaining.
     */
    public final CastDelegate addSessionListener(CastStateObserver listener) {
        if (listener != null) {
            sessionListeners.add(listener);
            if (resumed) {
                com.google.android.gms.cast.framework.a_2 sm = sessionManager;
                if (sm != null) {
                    sm.a(listener);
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
        com.google.android.gms.cast.framework.a_2 sm = sessionManager;
        return sm == null ? 1 : sm.c();
    }

    /**
     * With no current session or no media client, listener.onFailure is called if given, and no
     * request is sent.
     */
    public final void loadMedia(MediaInfo mediaInfo, long currentPosition, boolean isAutoPlay, final LoadListener listener) {
        Checks.checkParameter(mediaInfo, "mediaInfo");
        com.google.android.gms.cast.framework.b_2 session = castSession == null ? null : castSession.currentCastSession();
        com.google.android.gms.cast.framework.b_2 currentSession = castSession == null ? null : castSession.currentCastSession();
        com.google.android.gms.cast.framework.media.b_2 client = currentSession == null ? null : currentSession.q();
        if (session == null || client == null) {
            if (listener != null) {
                listener.onFailure();
            }
        } else {
            // The callback is set before the load request, so it is in place when the result
            // arrives.
            client.C(new MediaLoadCallback(session, client, this, listener));
            client.v(new LoadRequest.Builder().setMediaInfo(mediaInfo).setStartPosition(currentPosition).setAutoplay(isAutoPlay).build());
        }
    }

    /**
     * All three arguments must be non-null. If sending throws, the stack trace is printed and
     * completion receives false.
     */
    public final void sendMessage(String channel, String message, OneArgFunction<? super Boolean, UnitValue> completion) {
        Checks.checkParameter(channel, "channel");
        Checks.checkParameter(message, "message");
        Checks.checkParameter(completion, "completion");
        com.google.android.gms.cast.framework.b_2 session = castSession == null ? null : castSession.currentCastSession();
        try {
            if (session != null) {
                session.t(channel, message).setResultCallback(status -> onMessageResult(completion, status));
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
            castSession.removeListener(mediaListener);
        }
        for (CastStateObserver sessionListener : sessionListeners) {
            if (sessionManager == null) {
                continue;
            }
            sessionManager.h(sessionListener);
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
            castSession.addListener(mediaListener);
        }
        for (CastStateObserver sessionListener : sessionListeners) {
            if (sessionManager == null) {
                continue;
            }
            sessionManager.a(sessionListener);
        }
    }

    public interface LoadListener {
        void onFailure();
        void onSuccess();
    }
}

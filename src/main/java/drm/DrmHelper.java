/*
 * Turns the DRM extras of a playback intent into an ExoPlayer session manager.
 * getDrmSessionManager reads the scheme and resolves it to a UUID. It then builds an HTTP licence
 * callback with the user agent from AppSettings and any extra request headers. Last, it gives the
 * manager a provider that opens the device's MediaDrm at the requested security level. Each call
 * reads the intent's extras again.
 */
package drm;

import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

import settings.AppSettings;

/**
 * Builds the DRM session manager of a playback intent from the extras that PlayerIntents writes.
 */
public class DrmHelper {
    public final Context context;
    public final Intent intent;

    public DrmHelper(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Clear content gets the manager that supports no DRM; a scheme that this device can't name
     * gets null. The security level, when set, is asked of the device's DRM.
     */
    public DrmSessionManager getDrmSessionManager(String securityLevel) {
        String scheme = intent.getStringExtra("drm_scheme");
        if (scheme == null) {
            return DrmSessionManager.DRM_UNSUPPORTED;
        }
        // Util.getDrmUuid maps a scheme name or a UUID string to a UUID, and returns null when the
        // text is neither.
        UUID uuid = Util.getDrmUuid(scheme);
        if (uuid == null) {
            return null;
        }
        // Key requests go to the URL in the drm_license_url extra and carry the app's user agent.
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(intent.getStringExtra("drm_license_url"),
                new DefaultHttpDataSource.Factory().setUserAgent(AppSettings.getInstance().getUserAgent()));
        // The array holds name and value pairs in turn: {"X-A", "1", "X-B", "2"} sets two request
        // properties. It must have an even length, because each step reads properties[i + 1].
        String[] properties = intent.getStringArrayExtra("drm_key_request_properties");
        if (properties != null) {
            for (int i = 0; i < properties.length; i += 2) {
                callback.setKeyRequestProperty(properties[i], properties[i + 1]);
            }
        }
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, drmUuid -> {
                    try {
                        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(drmUuid);
                        if (securityLevel != null) {
                            // Set on the new instance before it is returned to the manager. A null
                            // securityLevel leaves the device default.
                            mediaDrm.setPropertyString("securityLevel", securityLevel);
                        }
                        return mediaDrm;
                    } catch (UnsupportedDrmException e) {
                        // A device that can't create this DRM gets a dummy MediaDrm, so the
                        // exception does not escape the provider.
                        return new DummyExoMediaDrm();
                    }
                })
                .setMultiSession(intent.getBooleanExtra("drm_multi_session", false))
                .build(callback);
    }
}

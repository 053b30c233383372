package settings;

import com.google.android.exoplayer2.DefaultLoadControl;

import java.util.Map;

/**
 * The player's shared settings: the user agent and the request headers of its HTTP and licence
 * requests, its buffers, DRM security level and live playback. Null leaves the built-in behaviour.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public String userAgent;
    public Map<String, String> requestProperties;
    public DefaultLoadControl loadControl;
    public String drmSecurityLevel;
    public boolean allowChunklessPreparation;
    public final LiveSettings liveSettings = new LiveSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public void setRequestProperties(Map<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }

    /** The default buffers are used until a load control is set. */
    public DefaultLoadControl getLoadControl() {
        if (loadControl == null) {
            loadControl = new DefaultLoadControl();
        }
        return loadControl;
    }

    public void setLoadControl(DefaultLoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public String getDrmSecurityLevel() {
        return drmSecurityLevel;
    }

    public void setDrmSecurityLevel(String drmSecurityLevel) {
        this.drmSecurityLevel = drmSecurityLevel;
    }

    /** Whether HLS streams prepare from their playlists alone, without loading a first chunk. */
    public boolean getHlsFactoryOption() {
        return allowChunklessPreparation;
    }

    public LiveSettings getLiveSettings() {
        return liveSettings;
    }

    public void clear() {
        userAgent = null;
        requestProperties = null;
        loadControl = null;
        drmSecurityLevel = null;
        allowChunklessPreparation = false;
        liveSettings.enabled = false;
    }
}

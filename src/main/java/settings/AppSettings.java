package settings;

import java.util.Map;

/**
 * The player's shared settings: the user agent and the request headers of its HTTP and licence
 * requests. Null leaves the built-in behaviour.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public String userAgent;
    public Map<String, String> requestProperties;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }
}

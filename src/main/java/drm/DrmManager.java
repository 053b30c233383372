package drm;

import java.util.HashMap;
import java.util.Map;

/**
 * The DRM keys that replace those of the resources, by stream URL. It is enabled while it holds
 * any.
 */
public class DrmManager {
    private static final DrmManager INSTANCE = new DrmManager();

    public final Map<String, String> drmKeys = new HashMap<>();

    public static DrmManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return !drmKeys.isEmpty();
    }

    public String getDrmKey(String url) {
        return drmKeys.get(url);
    }
}

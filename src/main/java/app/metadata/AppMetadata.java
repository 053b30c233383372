/*
 * Identification metadata for the measurement SDK, limited to the keys appid and sfcode. The map
 * it is given is kept by reference.
 */
package app.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's identification for the measurement SDK.
 */
public class AppMetadata extends AnalyticsMetadata {
    /**
     * A fixed-size list shared by every instance.
     */
    public static final List<String> KEYS = Arrays.asList("appid", "sfcode");

    public AppMetadata(Map<String, String> metadata) {
        super(metadata);
    }

    @Override
    public List<String> getAllowedKeys() {
        return KEYS;
    }
}

/*
 * Metadata that describes the content being played for the measurement SDK, limited to the nine
 * keys in KEYS. The map it is given is kept by reference.
 */
package app.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The content being played, as the measurement SDK describes it.
 */
public class AssetMetadata extends AnalyticsMetadata {
    /**
     * A fixed-size list shared by every instance.
     */
    public static final List<String> KEYS = Arrays.asList("type", "assetid", "program", "title",
            "length", "airdate", "isfullepisode", "adloadtype", "hasAds");

    public AssetMetadata(Map<String, String> metadata) {
        super(metadata);
    }

    @Override
    public List<String> getAllowedKeys() {
        return KEYS;
    }
}

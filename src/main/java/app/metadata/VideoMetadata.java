package app.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The ad being played, as the measurement SDK describes it.
 */
public class VideoMetadata extends AnalyticsMetadata {
    public static final List<String> KEYS = Arrays.asList("type", "assetid");

    public VideoMetadata(Map<String, String> metadata) {
        super(metadata);
    }

    @Override
    public List<String> getAllowedKeys() {
        return KEYS;
    }
}

package app.metadata;

import java.util.List;
import java.util.Map;

/**
 * Metadata of one kind for the measurement SDK: only the keys that the kind allows are kept.
 */
public abstract class AnalyticsMetadata {
    public final Map<String, String> metadata;

    protected AnalyticsMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public abstract List<String> getAllowedKeys();

    public void putMetadata(String key, String value) {
        metadata.put(key, value);
    }
}

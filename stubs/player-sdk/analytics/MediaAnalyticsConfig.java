/*
 * Stand-in for the media analytics SDK's tracker configuration, which is not served: the beacon
 * that the tracker reads its settings from and the dimensions that it reports with each event.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

public class MediaAnalyticsConfig {
    public Map<String, String> dimensions = new HashMap<>();
    public String beacon;

    public void setDimensions(Map<String, String> dimensions) {
        this.dimensions = new HashMap<>(dimensions);
    }

    public void setBeacon(String beacon) {
        this.beacon = beacon;
    }
}

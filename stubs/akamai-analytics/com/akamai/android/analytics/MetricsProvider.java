/* Stand-in for the Akamai media analytics SDK (not served): a source of metrics by key. */
package com.akamai.android.analytics;

import java.util.HashMap;

public interface MetricsProvider {
    HashMap<String, String> toMap();
}

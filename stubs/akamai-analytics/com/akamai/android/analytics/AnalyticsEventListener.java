/* Stand-in for the Akamai media analytics SDK (not served): the analytics listener, asked whether to log. */
package com.akamai.android.analytics;

import com.akamai.android.analytics.thread.AMA_ThreadEventListener;

public interface AnalyticsEventListener extends AMA_ThreadEventListener {
    boolean isDebugLogEnabled();
}

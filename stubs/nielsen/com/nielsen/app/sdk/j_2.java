/* Stand-in for the Nielsen SDK's app notifier (the Nielsen SDK is not served): told of the SDK's events. */
package com.nielsen.app.sdk;

public interface j_2 {
    void onAppSdkEvent(long timestamp, int code, String description);
}

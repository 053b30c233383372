package com.pritenix.android.collector.basecollector.util;

import android.content.Context;

import com.pritenix.android.collector.basecollector.event_collector.collector.CommonEvents;

public final class DZUtils {

    private DZUtils() {

    }

    /**
     * Return the current active session Id, (Optional)
     */
    public static String getSessionId(Context context) {
        // A new CommonEvents is built on every call, with null as its second argument, so nothing
        // is kept between calls.
        return new CommonEvents(context, null).getSessionId();
    }

    /**
     *
     * Return the current active view Id
     */
    public static String getSessionViewId(Context context) {
        // Same as getSessionId, but returns the value of sessionViewIdReadyOnly.
        return new CommonEvents(context, null).sessionViewIdReadyOnly();
    }

}

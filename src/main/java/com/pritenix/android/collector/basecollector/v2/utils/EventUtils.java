/*
 * Reads fields from an EventMessage's video map and turns missing values into defaults.
 */
package com.pritenix.android.collector.basecollector.v2.utils;

import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;

public final class EventUtils {

    private EventUtils() {
    }

    public static String getSourceURL(EventMessage eventMessage) {
        String result =
                String.valueOf(eventMessage.getVideo().get(MetadataType.SOURCE.getValue()));
        // String.valueOf turns a missing or null entry into "null", which becomes an empty string
        // here; a stored literal "null" does too.
        return result.equals("null") ? AppConstants.EMPTY : result;
    }

    public static String getVideoType(EventMessage eventMessage) {
        String result =
                String.valueOf(eventMessage.getVideo().get(MetadataType.VIDEO_TYPE.getValue()));
        // Unlike getSourceURL, a missing type gives null and not an empty string.
        return result.equals("null") ? null : result;
    }
}

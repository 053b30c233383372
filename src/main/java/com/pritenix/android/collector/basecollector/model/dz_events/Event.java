/*
 * Pairs an event type name with a JSONArray of custom metadata; both are fixed at construction and
 * have no setters.
 */
package com.pritenix.android.collector.basecollector.model.dz_events;

import org.json.JSONArray;

public class Event {
    private String type;
    private JSONArray customMetadata;

    public Event(String type, JSONArray customMetadata) {
        this.type = type;
        this.customMetadata = customMetadata;
    }

    public JSONArray getCustomMetadata() {
        return customMetadata;
    }

    public String getType() {
        return type;
    }
}

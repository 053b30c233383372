/*
 * Keeps process-wide metadata in static state: a concurrent map keyed by MetadataType, where a
 * repeated type replaces the earlier value, and a JSON array of custom entries that the setter
 * replaces whole. The getters return the live objects, so callers read and change the shared state
 * directly.
 */
package com.pritenix.android.collector.basecollector.v2.bean;

import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class CommonData {

    private static Map<MetadataType, Object> metadata = new ConcurrentHashMap<>();
    private static JSONArray customMetadata = new JSONArray();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null type or value throws
     * NullPointerException.
     */
    public static void addMetadata(MetadataType type, Object value) {
        metadata.put(type, value);
    }

    public static JSONArray getCustomMetadata() {
        return customMetadata;
    }

    public static Map<MetadataType, Object> getMetadata() {
        return metadata;
    }

    public static void setCustomMetadata(JSONArray customMetadata) {
        CommonData.customMetadata = customMetadata;
    }
}

/*
 * Reads the "nielsendcr" section into a MetadataBundle of app, content and ad metadata. Each
 * builder follows its own path: data for app, events.video for content and events.ad for ad. Each
 * builder returns an object on an empty map when any level of its path is missing. copyFields
 * fills each object only with the keys that object allows, so extra JSON keys are ignored.
 */
package app.plugin.parser;

import json.JsonUtils;
import player.util.AmpLog;
import app.metadata.AnalyticsMetadata;
import app.metadata.AppMetadata;
import app.metadata.AssetMetadata;
import app.metadata.MetadataBundle;
import app.metadata.VideoMetadata;

import java.util.HashMap;

import org.json.JSONObject;

public class NielsenConfigParser {
    public MetadataBundle parse(JSONObject rootJson) {
        JSONObject json = JsonUtils.getJsonObject("nielsendcr", rootJson);
        AppMetadata appMetadata = this.buildAppData(json);
        AssetMetadata assetMetadata = this.buildContentData(json);
        VideoMetadata videoMetadata = this.buildAdData(json);
        // The bundle takes app, asset and video metadata in that order; the ad data fills the
        // video slot.
        MetadataBundle bundle = new MetadataBundle(appMetadata, assetMetadata, videoMetadata);

        return bundle;
    }

    public final VideoMetadata buildAdData(JSONObject json) {
        VideoMetadata adData = new VideoMetadata(new HashMap<String, String>());

        if (json != null) {
            JSONObject eventsJson = JsonUtils.getJsonObject("events", json);
            if (eventsJson != null) {
                JSONObject adJson = JsonUtils.getJsonObject("ad", eventsJson);
                if (adJson != null) {
                    copyFields(adData, adJson, "AD");
                }
            }
        }

        return adData;
    }

    public final AppMetadata buildAppData(JSONObject json) {
        AppMetadata appData = new AppMetadata(new HashMap<String, String>());

        if (json != null) {
            JSONObject dataJson = JsonUtils.getJsonObject("data", json);
            if (dataJson != null) {
            copyFields(appData, dataJson, "APP");
            }
        }

        return appData;
    }

    public final AssetMetadata buildContentData(JSONObject json) {
        AssetMetadata videoData = new AssetMetadata(new HashMap<String, String>());

        if (json != null) {
            JSONObject eventsJson = JsonUtils.getJsonObject("events", json);
            if (eventsJson != null) {
                JSONObject assetJson = JsonUtils.getJsonObject("video", eventsJson);
                if(assetJson != null) {
                    copyFields(videoData, assetJson, "CONTENT");
                }
            }
        }

        return videoData;
    }

    public final void copyFields(AnalyticsMetadata metadata, JSONObject json, String context) {
        // Loops over the metadata's allowed keys, not the JSON keys. An allowed key absent from
        // the JSON stores nothing, and a JSON key outside the allowed list is never read.
        for(String key:metadata.getAllowedKeys()) {
            String val = JsonUtils.getString(key, json);
            // Null values are skipped, so only keys that yield a string are logged and stored.
            if(val != null) {
                AmpLog.logDebug("NielsenParser", "Nielsen " +  context + " Data: " + key + " (" + val + ")");
                metadata.putMetadata(key, val);
            }
        }
    }
}

/*
 * Reads the "comscorestreamsense" section of a player config into a ComscoreConfig. parse fetches
 * the section once and hands it to two helpers. One fills app info from four string fields; the
 * other copies the nested "persistent" object into a string map. Both helpers accept a null
 * section and then return an info object with no setters called or an empty map, so parse always
 * sets both parts.
 */
package app.plugin.parser;

import comscore.ComscoreAppInfo;
import comscore.ComscoreConfig;
import json.JsonUtils;
import player.util.AmpLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ComscoreConfigParser {
    public ComscoreConfig parse(JSONObject rootJson) {
        JSONObject json = JsonUtils.getJsonObject("comscorestreamsense", rootJson);

        ComscoreAppInfo appData = this.parseStreamsenseInfo(json);
        Map<String, String> persistentData = this.parsePersistent(json);
        ComscoreConfig comscoreConfig = new ComscoreConfig();
        comscoreConfig.setAppInfo(appData);
        comscoreConfig.setPersistent(persistentData);
        return comscoreConfig;
    }

    public final ComscoreAppInfo parseStreamsenseInfo(JSONObject json) {
        ComscoreAppInfo appData = new ComscoreAppInfo();

        if (json != null) {
            appData.setPublisherId(JsonUtils.getString("publisherId", json));
            appData.setPublisherSecret(JsonUtils.getString("publisherSecret", json));
            appData.setAppName(JsonUtils.getString("appName", json));
            appData.setAppVersion(JsonUtils.getString("appVersion", json));
        }

        return appData;
    }

    public final Map<String, String> parsePersistent(JSONObject json) {
        Map<String, String> persistentData = new HashMap<String, String>();
        if (json != null) {
            JSONObject persistentJson = JsonUtils.getJsonObject("persistent", json);
            if (persistentJson != null) {
                // The label only appears in the debug log line.
                copyPersistent(persistentData, persistentJson, "Persistent");
            }
        }

        return persistentData;
    }

    // Every key of the JSON source is copied into the map
    public final void copyPersistent(Map<String, String> toMap, JSONObject jsonSource, String context) {
        Iterator<String> keys = jsonSource.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = JsonUtils.getString(key, jsonSource);
            // Keys whose value comes back null are skipped, so the map can hold fewer entries than
            // the JSON object. Calling again with the same map overwrites equal keys.
            if (val != null) {
                AmpLog.logDebug("StreamsenseParser", "Comscore Streamsense: " + context + " Data: " + key + " (" + val + ")");
                toMap.put(key, val);
            }
        }
    }
}

/*
 * Reads the tracking id from the "googleanalytics" section into a MetadataValue. The value stays
 * unset when the section or the id is missing.
 */
package app.plugin.parser;

import json.JsonUtils;
import app.metadata.MetadataValue;

import org.json.JSONObject;

public class GoogleAnalyticsConfigParser {
    public MetadataValue parse(JSONObject rootJson){
        MetadataValue value = new MetadataValue();
        JSONObject json = JsonUtils.getJsonObject("googleanalytics", rootJson);
        if(json != null){
            String val = JsonUtils.getString("trackingId", json);
            if(val != null) value.setValue(val);
        }
        return value;
    }
}

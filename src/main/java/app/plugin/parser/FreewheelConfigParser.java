/*
 * Maps the "freewheel" section onto a generic MetadataEntry and reuses its fields: enabled,
 * networkId as count, serverUrl as name, profileId as type, siteSectionId as source and
 * videoAssetId as tag. Each setter runs only when its key yields a non-null string.
 */
package app.plugin.parser;

import json.JsonUtils;
import app.metadata.MetadataEntry;

import org.json.JSONObject;

public class FreewheelConfigParser {
    public MetadataEntry parse(JSONObject rootJson){
        JSONObject json = JsonUtils.getJsonObject("freewheel", rootJson);

        MetadataEntry entry = new MetadataEntry();
        String val = JsonUtils.getString("enabled", json);
        if(val != null) entry.setEnabled(Boolean.valueOf(val));
        val = JsonUtils.getString("networkId", json);
        // Integer.valueOf throws NumberFormatException on a non-numeric network id, and the
        // exception leaves parse.
        if(val != null) entry.setCount(Integer.valueOf(val));
        val = JsonUtils.getString("serverUrl", json);
        // The value is prefixed with "http:", so a value starting with // gains an http scheme.
        if(val != null) entry.setName(String.format("http:%s", val));
        val = JsonUtils.getString("profileId", json);
        if(val != null) entry.setType(val);
        val = JsonUtils.getString("siteSectionId", json);
        if(val != null) entry.setSource(val);
        val = JsonUtils.getString("videoAssetId", json);
        if(val != null) entry.setTag(val);
        return entry;
    }

    public String getNetworkId(JSONObject rootJson){
        JSONObject json = JsonUtils.getJsonObject("freewheel", rootJson);

        return JsonUtils.getString("networkId", json);
    }
}

/*
 * Reads the "mediaanalytics" section into QueryParams. The "config" string becomes the query, and
 * every key of the "dimensions" object becomes a string parameter.
 */
package app.plugin.parser;

import json.JsonUtils;
import app.metadata.QueryParams;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class MediaAnalyticsConfigParser {
    public QueryParams parse(JSONObject rootJson) {
        JSONObject json = JsonUtils.getJsonObject("mediaanalytics", rootJson);
        QueryParams queryParams = new QueryParams();
        String config = JsonUtils.getString("config", json);
        if(config != null) queryParams.setQuery(config);
        JSONObject dimensions = JsonUtils.getJsonObject("dimensions", json);
        // A missing dimensions object is replaced with an empty one. The loop then does nothing,
        // and an empty table is still set.
        if (dimensions == null) dimensions = new JSONObject();
        Hashtable<String, String> params = new Hashtable<String, String>();

        Iterator keys = dimensions.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            params.put(key, JsonUtils.getString(key, dimensions));
        }
        queryParams.setParams(params);

        return queryParams;
    }
}

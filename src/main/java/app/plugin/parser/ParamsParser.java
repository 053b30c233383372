package app.plugin.parser;

import json.JsonUtils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class ParamsParser {
    /**
     * A new table with every key of the "params" section; empty when the section is missing.
     */
    public static Hashtable<String, Object> parseParams(JSONObject json) {
        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        JSONObject paramsJson = JsonUtils.getJsonObject("params", json);
        if (paramsJson != null) {
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                hashTable.put(key, paramsJson.opt(key));
            }
        }

        return hashTable;
    }
}

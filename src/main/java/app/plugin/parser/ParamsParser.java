package app.plugin.parser;

import json.JsonUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class ParamsParser {
    /**
     * Always returns a new, empty table, whatever the input JSON holds.
     */
    public static Hashtable<String, Object> parseParams(JSONObject json) {
        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        // The "params" section is looked up, but nothing from it is copied into the table
        JSONObject paramsJson = JsonUtils.getJsonObject("params", json);

        return hashTable;
    }
}

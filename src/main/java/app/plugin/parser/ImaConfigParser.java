/*
 * Reads the "ima" section. parse fills a ConfigHolder with the enabled flag and with the ad tag
 * URL as its label. getPpid returns the section's "ppid" string on its own.
 */
package app.plugin.parser;

import json.JsonUtils;
import app.metadata.ConfigHolder;

import org.json.JSONObject;

public class ImaConfigParser {

    public final String enabledKey = "enabled";
    public final String adTagUrlKey = "adTagUrl";

    public ConfigHolder parse(JSONObject rootJson) {
        JSONObject json = JsonUtils.getJsonObject("ima", rootJson);
        ConfigHolder AdTagInfo = new ConfigHolder();

        String val = JsonUtils.getString(enabledKey, json);
        // Boolean.valueOf is true only for "true" in any letter case; any other text sets false.
        if (val != null)
            AdTagInfo.setEnabled(Boolean.valueOf(val));
        val = JsonUtils.getString(adTagUrlKey, json);
        if (val != null)
            AdTagInfo.setLabel(val);
        return AdTagInfo;
    }

    public String getPpid(JSONObject rootJson) {
        JSONObject json = JsonUtils.getJsonObject("ima", rootJson);

        return JsonUtils.getString("ppid", json);
    }
}

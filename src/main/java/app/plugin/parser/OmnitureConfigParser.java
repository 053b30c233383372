/*
 * Reads the "heartbeat" object nested in the "omniture" section into an OmnitureConfig. If the
 * section or the heartbeat object is missing, the config is returned with nothing set. Otherwise
 * seven string fields are copied across.
 */
package app.plugin.parser;

import json.JsonUtils;
import omniture.OmnitureConfig;

import org.json.JSONObject;

public class OmnitureConfigParser {
    public OmnitureConfig parse(JSONObject rootJson){
        OmnitureConfig config = new OmnitureConfig();
        JSONObject json = JsonUtils.getJsonObject("omniture", rootJson);
        if(json == null) return config;
        JSONObject hbJson = JsonUtils.getJsonObject("heartbeat", json);
        if(hbJson == null) return config;

        // From here every setter runs, even for absent keys, so each field takes whatever
        // getString returns for its key.
        config.setTrackingServer(JsonUtils.getString("trackingServer", hbJson));
        config.setPublisher(JsonUtils.getString("publisher", hbJson));
        config.setChannel(JsonUtils.getString("channel", hbJson));
        config.setOvp(JsonUtils.getString("ovp", hbJson));
        config.setAudienceManagerDpid(JsonUtils.getString("audience-manager-dpid", hbJson));
        config.setAudienceManagerDpuuid(JsonUtils.getString("audience-manager-dpuuid", hbJson));
        config.setAdobeUserId(JsonUtils.getString("adobe-userid", hbJson));
        return config;
    }
}

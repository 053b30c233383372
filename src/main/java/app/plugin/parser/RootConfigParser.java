/*
 * Parses a player config JSON string and writes its settings into the shared PlayerConfigHolder
 * singleton. parse must run first: it stores the root object that every other method reads. It
 * then applies params, then player settings (which apply media and then feed), then the analytics
 * switches, in that order. The per-plugin parse methods delegate to the parsers created in the
 * constructor and read their section from the stored root on demand. The has flags record what the
 * latest parse found.
 */
package app.plugin.parser;

import android.util.Log;

import comscore.ComscoreConfig;
import json.JsonUtils;
import player.util.AmpLog;
import media.feed.MediaJsonParser;
import app.metadata.ConfigHolder;
import app.metadata.MetadataBundle;
import app.metadata.MetadataEntry;
import app.metadata.MetadataValue;
import app.metadata.QueryParams;
import omniture.OmnitureConfig;
import app.config.PlayerConfigHolder;

import org.json.JSONObject;

public class RootConfigParser {
    /**
     * Null until parse builds an object. A later parse whose JSON fails to build keeps the earlier
     * object.
     */
    public JSONObject rootJson;
    public final String mediaKey = "media";
    public final String feedKey = "feed";
    public final String urlKey = "url";
    public final String dataKey = "data";
    public final String autoplayKey = "autoplay";
    public final String fullscreenKey = "fullscreen";
    public final String enabledKey = "enabled";
    public final String controlsKey = "controls";
    public final String captioningKey = "captioning";
    public final String adModeKey = "admode";
    public final String modeKey = "mode";

    public ImaConfigParser adTagParser;
    public NielsenConfigParser nielsenParser;
    public OmnitureConfigParser omnitureParser;
    public ComscoreConfigParser comscoreParser;
    public FreewheelConfigParser freewheelParser;
    public MediaAnalyticsConfigParser mediaAnalyticsParser;
    public GoogleAnalyticsConfigParser googleAnalyticsParser;

    /**
     * Set as a side effect of applyFeed and applyMedia. hasFeedUrl and hasData change only when a
     * "feed" section exists, so they can keep values from an earlier parse.
     */
    public boolean hasFeedUrl;
    public boolean hasData;
    public boolean hasMedia;

    public RootConfigParser() {
        this.adTagParser = new ImaConfigParser();
        this.nielsenParser = new NielsenConfigParser();
        this.omnitureParser = new OmnitureConfigParser();
        this.comscoreParser = new ComscoreConfigParser();
        this.freewheelParser = new FreewheelConfigParser();
        this.mediaAnalyticsParser = new MediaAnalyticsConfigParser();
        this.googleAnalyticsParser = new GoogleAnalyticsConfigParser();
    }

    /**
     * Each of these readers passes the stored root object, so it must be called after parse has
     * set it.
     */
    public MetadataEntry parseFreewheel(){
        return this.freewheelParser.parse(this.rootJson);
    }

    public MetadataValue parseGoogleAnalytics(){
        return this.googleAnalyticsParser.parse(this.rootJson);
    }

    public OmnitureConfig parseOmniture(){
        return this.omnitureParser.parse(this.rootJson);
    }

    public ConfigHolder parseIma(){
        return this.adTagParser.parse(this.rootJson);
    }

    public QueryParams parseMediaAnalytics(){
        return this.mediaAnalyticsParser.parse(this.rootJson);
    }

    public MetadataBundle parseNielsen(){
        return this.nielsenParser.parse(this.rootJson);
    }

    public ComscoreConfig parseComscore(){
        return this.comscoreParser.parse(this.rootJson);
    }

    /**
     * True reads the Freewheel network id; false reads the IMA ppid.
     */
    public String getAdIdentifier(boolean isFreewheel) {
        if (isFreewheel) {
            return this.freewheelParser.getNetworkId(this.rootJson);
        } else {
            return this.adTagParser.getPpid(this.rootJson);
        }
    }

    /**
     * Logs only on a hit; the result is the plain presence test.
     */
    public final boolean hasSection(String key) {
        boolean doesContain = JsonUtils.hasKey(key, this.rootJson);
        if(doesContain) {
            AmpLog.logDebug("RootConfigParser", "<" + key + "> found in the config file");
        }

        return doesContain;
    }

    public void parse(String configSource) {
        try {
            this.rootJson = new JSONObject(configSource);
            this.applyParams();
            this.applyPlayerSettings();
            this.applyAnalytics();
        } catch (final Exception e) {
            Log.e("RootConfigParser", e.toString());
        }
    }

    public final void applyParams() {
        PlayerConfigHolder.getInstance().queryParams.setParams(ParamsParser.parseParams(this.rootJson));
    }

    public final void applyPlayerSettings() {
        String autoplay = JsonUtils.getString(this.autoplayKey, this.rootJson);
        // Autoplay is always overwritten: Boolean.valueOf gives false for anything but "true" in
        // any letter case.
        PlayerConfigHolder.getInstance().autoplay = Boolean.valueOf(autoplay);
        JSONObject fullscreenJson = JsonUtils.getJsonObject(this.fullscreenKey, this.rootJson);
        // Fullscreen, controls and captioning are written only when their section exists;
        // otherwise the holder keeps its earlier values.
        if (null != fullscreenJson) {
            String fullscreenEnabled = JsonUtils.getString(this.enabledKey, fullscreenJson);
            PlayerConfigHolder.getInstance().fullscreen = Boolean.valueOf(fullscreenEnabled);
        }

        JSONObject controlsJson = JsonUtils.getJsonObject(this.controlsKey, this.rootJson);
        if (controlsJson != null) {
            String mode = JsonUtils.getString(this.modeKey, controlsJson);
            PlayerConfigHolder.getInstance().controlsMode = mode;
            String adMode = JsonUtils.getString(this.adModeKey, controlsJson);
            PlayerConfigHolder.getInstance().adMode = adMode;
        }

        JSONObject captioningJson = JsonUtils.getJsonObject(this.captioningKey, this.rootJson);
        if (null != captioningJson) {
            String captioningEnabled = JsonUtils.getString(this.enabledKey, captioningJson);
            PlayerConfigHolder.getInstance().captioning = Boolean.valueOf(captioningEnabled);
        }

        // Media is applied before feed, so hasMedia is set before the feed flags.
        this.applyMedia();
        this.applyFeed();
    }

    public final void applyFeed() {
        if(JsonUtils.hasKey(this.feedKey, this.rootJson)) {
            JSONObject json = JsonUtils.getJsonObject(this.feedKey, this.rootJson);
            // The assignment inside the condition records the flag and gates the write in one
            // step; the same pattern follows for data and media.
            if (this.hasFeedUrl = JsonUtils.hasKey(this.urlKey, json)) {
                String feedUrl = JsonUtils.getString(this.urlKey, json);
                PlayerConfigHolder.getInstance().feedUrl = feedUrl;
            }
            if (this.hasData = JsonUtils.hasKey(this.dataKey, json)) {
                String feedData = JsonUtils.getString(this.dataKey, json);
                PlayerConfigHolder.getInstance().feedData = feedData;
            }
        }
    }

    public final void applyMedia() {
        if (this.hasMedia = JsonUtils.hasKey(this.mediaKey, this.rootJson)) {
            // The whole media object goes to MediaJsonParser, and its result replaces the holder's
            // media.
            PlayerConfigHolder.getInstance().media = MediaJsonParser.parse(JsonUtils.getJsonObject(this.mediaKey, this.rootJson));
        }
    }

    public final void applyAnalytics() {
        // Each present section only switches its plugin on here; Freewheel alone also has its
        // section parsed, into the holder's metadata.
        if (this.hasSection("ima")) {
            PlayerConfigHolder.getInstance().enableIma();
        }

        if (this.hasSection("nielsendcr")) {
            PlayerConfigHolder.getInstance().enableNielsen();
        }

        if (this.hasSection("omniture")) {
            PlayerConfigHolder.getInstance().enableOmniture();
        }

        if (this.hasSection("comscorestreamsense")) {
            PlayerConfigHolder.getInstance().enableComscore();
        }

        if(this.hasSection("freewheel")){
            PlayerConfigHolder.getInstance().enableFreewheel();
            PlayerConfigHolder.getInstance().metadata = parseFreewheel();
        }

        if(this.hasSection("mediaanalytics")){
            PlayerConfigHolder.getInstance().enableMediaAnalytics();
        }

        if(this.hasSection("googleanalytics")){
            PlayerConfigHolder.getInstance().enableGoogleAnalytics();
        }
    }

}

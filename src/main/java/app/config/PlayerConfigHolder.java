package app.config;

import analytics.AnalyticsTracker;
import app.metadata.MetadataEntry;
import app.metadata.QueryParams;
import model.MediaPayload;

/**
 * The player's shared config, filled from the player JSON config by RootConfigParser and from the
 * media given to the player.
 */
public class PlayerConfigHolder {
    private static final PlayerConfigHolder INSTANCE = new PlayerConfigHolder();

    public final QueryParams queryParams = new QueryParams();
    public boolean autoplay;
    public boolean fullscreen;
    public boolean captioning;
    public String controlsMode;
    public String adMode;
    public String feedUrl;
    public String feedData;
    public MediaPayload media;
    public MediaPayload payload;

    public boolean imaEnabled;
    public boolean nielsenEnabled;
    public boolean omnitureEnabled;
    public boolean comscoreEnabled;
    public boolean freewheelEnabled;
    /** The ad server settings of the config's freewheel section. */
    public MetadataEntry metadata;
    public boolean mediaAnalyticsEnabled;
    public boolean googleAnalyticsEnabled;

    /** Set once ConfigLoader has read the config at configUrl or in configData. */
    public boolean loaded;
    public String configUrl;
    public boolean configDataSet;
    public String configData;
    public final AnalyticsTracker analytics = new AnalyticsTracker(null);

    public static PlayerConfigHolder getInstance() {
        return INSTANCE;
    }

    public void enableIma() {
        imaEnabled = true;
    }

    public void enableNielsen() {
        nielsenEnabled = true;
    }

    public void enableOmniture() {
        omnitureEnabled = true;
    }

    public void enableComscore() {
        comscoreEnabled = true;
    }

    public void enableFreewheel() {
        freewheelEnabled = true;
    }

    public void enableMediaAnalytics() {
        mediaAnalyticsEnabled = true;
    }

    public void enableGoogleAnalytics() {
        googleAnalyticsEnabled = true;
    }

    /**
     * Back to the state before any config was given: a new container or a released player starts
     * from here.
     */
    public void reset() {
        autoplay = fullscreen = captioning = false;
        controlsMode = adMode = feedUrl = feedData = null;
        media = payload = null;
        metadata = null;
        imaEnabled = nielsenEnabled = omnitureEnabled = comscoreEnabled = false;
        freewheelEnabled = mediaAnalyticsEnabled = googleAnalyticsEnabled = false;
        loaded = configDataSet = false;
        configUrl = configData = null;
    }
}

/*
 * Enumerates metadata keys, each tied to a wire string that Gson uses through @SerializedName and
 * that getValue and toString return. Wire strings mix camelCase ("osVersion") and snake_case
 * ("client_ip") and are matched exactly as written. fromValue resolves incoming text in three
 * stages (wire string, constant name, then a fixed table of human-readable labels) and falls back
 * to UNKNOWN. Each label in that table maps to one constant chosen case by case, not derived from
 * its spelling.
 */
package com.pritenix.android.collector.basecollector.event_collector.event_types;

import com.google.gson.annotations.SerializedName;

public enum MetadataType {
    /**
     * UNKNOWN alone has a value ("UNKNOWN") that differs from its Gson name ("Unknown"); fromValue
     * reaches it as the final fallback rather than by matching.
     */
    @SerializedName("Unknown")
    UNKNOWN("UNKNOWN"),
    @SerializedName("autoStart")
    AUTO_START("autoStart"),
    @SerializedName("controls")
    CONTROLS("controls"),
    /**
     * Snake_case wire strings like this one sit beside camelCase ones, and fromValue needs them
     * verbatim. "isLimitedAdtrackingEnabled" finds no wire string, constant name or label, so it
     * yields UNKNOWN.
     */
    @SerializedName("is_limited_adtracking_enabled")
    IS_LIMITED_AD_TRACKING_ENABLED ("is_limited_adtracking_enabled"),
    @SerializedName("user_agent")
    USER_AGENT("user_agent"),
    @SerializedName("duration")
    DURATION("duration"),
    @SerializedName("error")
    ERROR("error"),
    @SerializedName("fullscreen")
    FULLSCREEN ("fullscreen"),
    @SerializedName("client_ip")
    CLIENT_IP("client_ip"),
    @SerializedName("latitude")
    LATITUDE("latitude"),
    @SerializedName("longitude")
    LONGITUDE("longitude"),
    @SerializedName("os")
    OS ("os"),
    @SerializedName("osVersion")
    OS_VERSION("osVersion"),
    @SerializedName("paused")
    PAUSED("paused"),
    @SerializedName("playerName")
    PLAYER_NAME("playerName"),
    @SerializedName("playerVersion")
    PLAYER_VERSION("playerVersion"),
    @SerializedName("source")
    SOURCE("source"),
    @SerializedName("title")
    TITLE("title"),
    @SerializedName("volumeLevel")
    VOLUME_LEVEL("volumeLevel"),
    @SerializedName("ended")
    ENDED ("ended"),
    @SerializedName("defaultPlaybackRate")
    DEFAULT_PLAYBACK_RATE("defaultPlaybackRate"),
    @SerializedName("loop")
    LOOP("loop"),
    @SerializedName("playerState")
    PLAYER_STATE("playerState"),
    @SerializedName("readyState")
    READY_STATE("readyState"),
    @SerializedName("streamingProtocol")
    STREAMING_PROTOCOL("streamingProtocol"),
    @SerializedName("seeking")
    SEEKING("seeking"),
    @SerializedName("streamingType")
    STREAMING_TYPE("streamingType"),
    @SerializedName("asn")
    ASN ("asn"),
    @SerializedName("asnOrganization")
    ASN_ORGANIZATION ("asnOrganization"),
    @SerializedName("cdn")
    CDN("cdn"),
    @SerializedName("city")
    CITY("city"),
    @SerializedName("countryCode")
    COUNTRY_CODE ("countryCode"),
    @SerializedName("regionCode")
    REGION_CODE ("regionCode"),
    @SerializedName("isp")
    ISP ("isp"),
    @SerializedName("absShift")
    ABS_SHIFT ("absShift"),
    @SerializedName("audioTracks")
    AUDIO_TRACKS ("audioTracks"),
    @SerializedName("defaultMuted")
    DEFAULT_MUTED ("defaultMuted"),
    @SerializedName("language")
    LANGUAGE ("language"),
    @SerializedName("isMuted")
    IS_MUTED ("isMuted"),
    @SerializedName("contentId")
    CONTENT_ID ("contentId"),
    @SerializedName("description")
    DESCRIPTION ("description"),
    @SerializedName("videoType")
    VIDEO_TYPE ("videoType"),
    @SerializedName("country")
    COUNTRY("country"),
    @SerializedName("region")
    REGION("region"),
    @SerializedName("zipCode")
    ZIP_CODE("zipCode"),
    @SerializedName("orientation")
    ORIENTATION("orientation"),
    @SerializedName("connectionType")
    CONNECTION_TYPE("connectionType"),
    @SerializedName("advertisingId")
    ADVERTISING_ID("advertisingId"),
    @SerializedName("adTrackingOptOut")
    AD_TRACKING_OPT_OUT("adTrackingOptOut"),
    @SerializedName("device_id")
    DEVICE_ID("device_id"),
    @SerializedName("deviceName")
    DEVICE_NAME("deviceName"),
    @SerializedName("deviceType")
    DEVICE_TYPE("deviceType"),
    @SerializedName("sessionStartTimestamp")
    SESSION_START_TIMESTAMP("sessionStartTimestamp"),
    @SerializedName("adId")
    AD_ID("adId"),
    @SerializedName("adPosition")
    AD_POSITION("adPosition"),
    @SerializedName("dzSdkVersion")
    DZ_SDK_VERSION ("dzSdkVersion"),
    @SerializedName("milestonePercent")
    MILESTONE_PERCENT("milestonePercent"),
    @SerializedName("from_millis")
    FROM_MILLIS("from_millis"),
    @SerializedName("to_millis")
    TO_MILLIS("to_millis"),
    @SerializedName("errorCode")
    ERROR_CODE("errorCode"),
    @SerializedName("errorMsg")
    ERROR_MSG("errorMsg"),
    @SerializedName("session_id")
    SESSION_ID("session_id"),
    @SerializedName("playerHeight")
    PLAYER_HEIGHT("playerHeight"),
    @SerializedName("playerWidth")
    PLAYER_WIDTH("playerWidth"),
    @SerializedName("seekEndPoint")
    SEEK_END_POINT("seekEndPoint"),
    @SerializedName("seekStartPoint")
    SEEK_START_POINT("seekStartPoint"),
    @SerializedName("viewId")
    VIEW_ID("viewId"),
    @SerializedName("assetId")
    ASSET_ID("assetId"),
    @SerializedName("eventCount")
    EVENT_COUNT("eventCount"),
    @SerializedName("frameRate")
    FRAME_RATE("frameRate"),
    @SerializedName("contentStartupDuration")
    CONTENT_STARTUP_DURATION("contentStartupDuration"),
    @SerializedName("wrapperSystems")
    WRAPPER_SYSTEMS("wrapperSystems"),
    @SerializedName("wrapperCreativeIds")
    WRAPPER_CREATIVE_IDS("wrapperCreativeIds"),
    @SerializedName("wrapperId")
    WRAPPER_ID("wrapperId"),
    @SerializedName("adSystem")
    AD_SYSTEM("adSystem"),
    @SerializedName("adClickUrl")
    AD_CLICK_URL("adClickUrl"),
    @SerializedName("totalStartupDuration")
    TOTAL_STARTUP_DURATION("totalStartupDuration"),
    @SerializedName("deviceMfg")
    DEVICE_MFG("deviceMfg"),
    @SerializedName("server_ts_millis_offset")
    SERVER_TS_MILLIS_OFFSET("server_ts_millis_offset"),
    @SerializedName("downloaded")
    DOWNLOADED ("downloaded"),
    @SerializedName("adPartner")
    AD_PARTNER ("adPartner"),
    @SerializedName("adCreativeId")
    AD_CREATIVE_ID ("adCreativeId"),
    @SerializedName("adTimeOffset")
    AD_TIME_OFFSET ("adTimeOffset"),
    @SerializedName("custom_metadata_all")
    CUSTOM_METADATA_ALL ("custom_metadata_all"),
    @SerializedName("custom_events_all")
    CUSTOM_EVENTS_ALL ("custom_events_all");

    /**
     * Set once by the constructor; all constants pass distinct literals, so the loop in fromValue
     * can match at most one constant.
     */
    String value;

    MetadataType(String value){
        this.value=value;
    }

    /**
     * Tries an exact wire-string match, then Enum.valueOf on the constant name, then the label
     * table. "countryCode" matches in the loop, "COUNTRY_CODE" in valueOf and "Country Code" in
     * the switch, and all three return COUNTRY_CODE.
     */
    public static MetadataType fromValue(String value) {
        for (MetadataType payloadvalue : values()) {
            if (payloadvalue.getValue().equals(value)) {
                return payloadvalue;
            }
        }
        // Any exception from valueOf sends control into the label switch rather than straight to
        // UNKNOWN.
        try {
            return MetadataType.valueOf(value);
        } catch (Exception e) {
            // value must be non-null here: a null fails the loop and valueOf, and switching on a
            // null String throws NullPointerException out of the method instead of returning
            // UNKNOWN.
            switch (value) {
                case "Player State":
                    return PLAYER_STATE;
                case "Player Name":
                    return PLAYER_NAME;
                case "Error":
                    return ERROR;
                case "Duration":
                    return DURATION;
                case "Seeking":
                    return SEEKING;
                case "Ready State":
                    return READY_STATE;
                case "Loop":
                    return LOOP;
                // "Default PlaybackRate" keeps PlaybackRate unspaced, so "Default Playback Rate"
                // finds no case and yields UNKNOWN.
                case "Default PlaybackRate":
                    return DEFAULT_PLAYBACK_RATE;
                case "Ended":
                    return ENDED;
                case "OS":
                    return OS;
                case "OS Version":
                    return OS_VERSION;
                case "User Agent":
                    return USER_AGENT;
                case "Paused":
                    return PAUSED;
                case "Volume Level":
                    return VOLUME_LEVEL;
                // "IsAd" maps to VIDEO_TYPE although no constant carries that name, so
                // label-to-constant pairs must be read from the cases.
                case "IsAd":
                    return VIDEO_TYPE;
                case "Country":
                    return COUNTRY;
                case "Country Code":
                    return COUNTRY_CODE;
                case "Description":
                    return DESCRIPTION;
                case "Auto Start":
                    return AUTO_START;
                // "IP Address" maps to CLIENT_IP, whose wire string is "client_ip"; the label and
                // the wire string share no spelling.
                case "IP Address":
                    return CLIENT_IP;
                case "Title":
                    return TITLE;
                case "ISP":
                    return ISP;
                case "Region Code":
                    return REGION_CODE;
                case "Region":
                    return REGION;
                case "Longitude":
                    return LONGITUDE;
                case "Orientation":
                    return ORIENTATION;
                case "City":
                    return CITY;
                case "Asn":
                    return ASN;
                // Matching is exact, so "Asn Organisation" resolves to ASN_ORGANIZATION, while
                // "Asn Organization" with a z finds no case and yields UNKNOWN.
                case "Asn Organisation":
                    return ASN_ORGANIZATION;
                case "Device Type":
                    return DEVICE_TYPE;
                case "ConnectionType":
                    return CONNECTION_TYPE;
                case "Streaming Type":
                    return STREAMING_TYPE;
                case "Device Id":
                    return DEVICE_ID;
                // Some labels drop the space ("DeviceName", "ConnectionType") while "Device Id"
                // keeps it. Callers must send each label exactly as in its case, because "Device
                // Name" returns UNKNOWN.
                case "DeviceName":
                    return DEVICE_NAME;
                case "Zipcode":
                    return ZIP_CODE;
                case "Source":
                    return SOURCE;
                case "Content Id":
                    return CONTENT_ID;
                case "Controls":
                    return CONTROLS;
                case "Streaming Protocol":
                    return STREAMING_PROTOCOL;
                case "Latitude":
                    return LATITUDE;
                case "Cdn":
                    return CDN;
            }
        }
        // Reached when the switch has no case for the text, including labels for keys outside the
        // table such as "Frame Rate" or "Ad Id".
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the wire string, so DEVICE_ID prints as "device_id"; name() gives the Java
     * identifier.
     */
    @Override
    public String toString() {
        return this.getValue();
    }
}

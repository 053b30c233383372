package com.pritenix.android.collector.basecollector.event_collector.event_types;

import fe.c_2;

/**
 * Metadata keys whose values mix camelCase and snake_case, such as "osVersion" and "client_ip".
 * fromValue must be given them exactly as written here.
 */
public enum MetadataType {
    @c_2("Unknown")
    UNKNOWN("UNKNOWN"),
    @c_2("autoStart")
    AUTO_START("autoStart"),
    @c_2("controls")
    CONTROLS("controls"),
    @c_2("is_limited_adtracking_enabled")
    IS_LIMITED_AD_TRACKING_ENABLED ("is_limited_adtracking_enabled"),
    @c_2("user_agent")
    USER_AGENT("user_agent"),
    @c_2("duration")
    DURATION("duration"),
    @c_2("error")
    ERROR("error"),
    @c_2("fullscreen")
    FULLSCREEN ("fullscreen"),
    @c_2("client_ip")
    CLIENT_IP("client_ip"),
    @c_2("latitude")
    LATITUDE("latitude"),
    @c_2("longitude")
    LONGITUDE("longitude"),
    @c_2("os")
    OS ("os"),
    @c_2("osVersion")
    OS_VERSION("osVersion"),
    @c_2("paused")
    PAUSED("paused"),
    @c_2("playerName")
    PLAYER_NAME("playerName"),
    @c_2("playerVersion")
    PLAYER_VERSION("playerVersion"),
    SOURCE("source"),
    @c_2("title")
    TITLE("title"),
    @c_2("volumeLevel")
    VOLUME_LEVEL("volumeLevel"),
    @c_2("ended")
    ENDED ("ended"),
    @c_2("defaultPlaybackRate")
    DEFAULT_PLAYBACK_RATE("defaultPlaybackRate"),
    @c_2("loop")
    LOOP("loop"),
    @c_2("playerState")
    PLAYER_STATE("playerState"),
    @c_2("readyState")
    READY_STATE("readyState"),
    @c_2("streamingProtocol")
    STREAMING_PROTOCOL("streamingProtocol"),
    @c_2("seeking")
    SEEKING("seeking"),
    @c_2("streamingType")
    STREAMING_TYPE("streamingType"),
    @c_2("asn")
    ASN ("asn"),
    @c_2("asnOrganization")
    ASN_ORGANIZATION ("asnOrganization"),
    @c_2("cdn")
    CDN("cdn"),
    @c_2("city")
    CITY("city"),
    @c_2("countryCode")
    COUNTRY_CODE ("countryCode"),
    @c_2("regionCode")
    REGION_CODE ("regionCode"),
    @c_2("isp")
    ISP ("isp"),
    @c_2("absShift")
    ABS_SHIFT ("absShift"),
    @c_2("audioTracks")
    AUDIO_TRACKS ("audioTracks"),
    @c_2("defaultMuted")
    DEFAULT_MUTED ("defaultMuted"),
    @c_2("language")
    LANGUAGE ("language"),
    @c_2("isMuted")
    IS_MUTED ("isMuted"),
    @c_2("contentId")
    CONTENT_ID ("contentId"),
    @c_2("description")
    DESCRIPTION ("description"),
    @c_2("videoType")
    VIDEO_TYPE ("videoType"),
    @c_2("country")
    COUNTRY("country"),
    @c_2("region")
    REGION("region"),
    @c_2("zipCode")
    ZIP_CODE("zipCode"),
    @c_2("orientation")
    ORIENTATION("orientation"),
    @c_2("connectionType")
    CONNECTION_TYPE("connectionType"),
    @c_2("advertisingId")
    ADVERTISING_ID("advertisingId"),
    @c_2("adTrackingOptOut")
    AD_TRACKING_OPT_OUT("adTrackingOptOut"),
    @c_2("device_id")
    DEVICE_ID("device_id"),
    @c_2("deviceName")
    DEVICE_NAME("deviceName"),
    @c_2("deviceType")
    DEVICE_TYPE("deviceType"),
    @c_2("sessionStartTimestamp")
    SESSION_START_TIMESTAMP("sessionStartTimestamp"),
    @c_2("adId")
    AD_ID("adId"),
    @c_2("adPosition")
    AD_POSITION("adPosition"),
    @c_2("dzSdkVersion")
    DZ_SDK_VERSION ("dzSdkVersion"),
    @c_2("milestonePercent")
    MILESTONE_PERCENT("milestonePercent"),
    @c_2("from_millis")
    FROM_MILLIS("from_millis"),
    @c_2("to_millis")
    TO_MILLIS("to_millis"),
    @c_2("errorCode")
    ERROR_CODE("errorCode"),
    @c_2("errorMsg")
    ERROR_MSG("errorMsg"),
    @c_2("session_id")
    SESSION_ID("session_id"),
    @c_2("playerHeight")
    PLAYER_HEIGHT("playerHeight"),
    @c_2("playerWidth")
    PLAYER_WIDTH("playerWidth"),
    @c_2("")
    SEEK_END_POINT("seekEndPoint"),
    @c_2("seekStartPoint")
    SEEK_START_POINT("seekStartPoint"),
    @c_2("viewId")
    VIEW_ID("viewId"),
    @c_2("assetId")
    ASSET_ID("assetId"),
    @c_2("eventCount")
    EVENT_COUNT("eventCount"),
    @c_2("frameRate")
    FRAME_RATE("frameRate"),
    @c_2("contentStartupDuration")
    CONTENT_STARTUP_DURATION("contentStartupDuration"),
    @c_2("wrapperSystems")
    WRAPPER_SYSTEMS("wrapperSystems"),
    @c_2("wrapperCreativeIds")
    WRAPPER_CREATIVE_IDS("wrapperCreativeIds"),
    @c_2("wrapperId")
    WRAPPER_ID("wrapperId"),
    @c_2("adSystem")
    AD_SYSTEM("adSystem"),
    @c_2("adClickUrl")
    AD_CLICK_URL("adClickUrl"),
    @c_2("totalStartupDuration")
    TOTAL_STARTUP_DURATION("totalStartupDuration"),
    @c_2("deviceMfg")
    DEVICE_MFG("deviceMfg"),
    @c_2("server_ts_millis_offset")
    SERVER_TS_MILLIS_OFFSET("server_ts_millis_offset"),
    @c_2("downloaded")
    DOWNLOADED ("downloaded"),
    @c_2("adPartner")
    AD_PARTNER ("adPartner"),
    @c_2("adCreativeId")
    AD_CREATIVE_ID ("adCreativeId"),
    @c_2("adTimeOffset")
    AD_TIME_OFFSET ("adTimeOffset"),
    @c_2("custom_metadata_all")
    CUSTOM_METADATA_ALL ("custom_metadata_all"),
    @c_2("custom_events_all")
    CUSTOM_EVENTS_ALL ("custom_events_all");

    String value;

    MetadataType(String value){
        this.value=value;
    }

    /**
     * Lookup order is exact value, then constant name, then the labels in the switch below, else
     * UNKNOWN. For example, "osVersion", "OS_VERSION" and "OS Version" all give OS_VERSION.
     * Matching is case-sensitive throughout. value must not be null: valueOf(null) throws
     * NullPointerException, and the switch in the catch block then throws one that escapes.
     */
    public static MetadataType fromValue(String value) {
        for (MetadataType payloadvalue : values()) {
            if (payloadvalue.getValue().equals(value)) {
                return payloadvalue;
            }
        }
        try {
            return MetadataType.valueOf(value);
        } catch (Exception e) {
            // Runs only after neither value nor name matched. Most labels are the key in spaced
            // title case, but several are not. "IsAd" gives VIDEO_TYPE and "IP Address" gives
            // CLIENT_IP. "Asn Organisation", spelled with an s, gives ASN_ORGANIZATION.
            // "ConnectionType" and "DeviceName" have no space. Because the match is exact, these
            // spellings have to stay as they are. Keys with no label here, such as adId or
            // playerWidth, resolve only by value or name.
            switch (value) {
                case "Player State":
                    return PLAYER_STATE;
                case "Player Name":
                    return PLAYER_NAME;
                // "Error" is not the value of ERROR, which is "error", so it only reaches ERROR
                // through this case. EventType.fromValue("Error") instead matches EventType.ERROR
                // directly by value.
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
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns value rather than the name, so valueOf(toString()) fails for most constants. Use
     * fromValue for round trips.
     */
    @Override
    public String toString() {
        return this.getValue();
    }
}

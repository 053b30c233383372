package com.pritenix.android.collector.basecollector.event_collector.event_types;

import fe.c_2;

/**
 * Flux metric keys, matched by fromValue on their exact camelCase value, with toString returning
 * that value.
 */
public enum FluxDataType  {

    @c_2("Unknown")
    UNKNOWN("UNKNOWN"),
    @c_2("bandwidth")
    BANDWIDTH("bandwidth"),
    @c_2("bitrate")
    BITRATE("bitrate"),
    @c_2("volumeLevel")
    VOLUME_LEVEL("volumeLevel"),
    @c_2("playheadPosition")
    PLAY_HEAD_POSITION("playheadPosition"),
    @c_2("bufferFill")
    BUFFER_FILL("bufferFill"),
    @c_2("playbackRate")
    PLAYBACK_RATE("playbackRate"),
    @c_2("playerState")
    PLAYER_STATE("playerState"),
    @c_2("numberOfVideos")
    NUMBER_OF_VIDEOS("numberOfVideos"),
    @c_2("renditionHeight")
    RENDITION_HEIGHT("renditionHeight"),
    @c_2("renditionName")
    RENDITION_NAME("renditionName"),
    @c_2("renditionAudioBitrate")
    RENDITION_AUDIO_BITRATE("renditionAudioBitrate"),
    @c_2("currentAudioTrack")
    CURRENT_AUDIO_TRACK("currentAudioTrack"),
    @c_2("renditionWidth")
    RENDITION_WIDTH("renditionWidth"),
    @c_2("currentCaptions")
    CURRENT_CAPTIONS("currentCaptions"),
    @c_2("timeSinceLastRenditionChange")
    TIME_SINCE_LAST_RENDITION_CHANGE("timeSinceLastRenditionChange"),
    @c_2("timeSincePaused")
    TIME_SINCE_PAUSED("timeSincePaused"),
    @c_2("timeSinceRequested")
    TIME_SINCE_REQUESTED("timeSinceRequested"),
    @c_2("timeSinceStarted")
    TIME_SINCE_STARTED("timeSinceStarted"),
    @c_2("numberOfErrors")
    NUMBER_OF_ERRORS("numberOfErrors"),
    @c_2("numberOfVideosPlayed")
    NUMBER_OF_VIDEOS_PLAYED("numberOfVideosPlayed"),
    @c_2("numberOfVideosRequested")
    NUMBER_OF_VIDEOS_REQUESTED("numberOfVideosRequested"),
    @c_2("numberOfAdsRequested")
    NUMBER_OF_ADS_REQUESTED("numberOfAdsRequested"),
    @c_2("totalBufferTime")
    TOTAL_BUFFER_TIME("totalBufferTime"),
    @c_2("timeSinceAdRequested")
    TIME_SINCE_AD_REQUESTED("timeSinceAdRequested"),
    @c_2("timeSinceAdStarted")
    TIME_SINCE_AD_STARTED("timeSinceAdStarted"),
    @c_2("timeSinceAdPaused")
    TIME_SINCE_AD_PAUSED("timeSinceAdPaused"),
    @c_2("timeSinceAdBreakStart")
    TIME_SINCE_AD_BREAK_START("timeSinceAdBreakStart"),
    @c_2("timeSinceLastAd")
    TIME_SINCE_LAST_AD("timeSinceLastAd"),
    @c_2("numberOfAds")
    NUMBER_OF_ADS("numberOfAds"),
    @c_2("numberOfAdsPlayed")
    NUMBER_OF_ADS_PLAYED("numberOfAdsPlayed"),
    @c_2("timeSinceLastMilestone")
    TIME_SINCE_LAST_MILESTONE("timeSinceLastMilestone"),
    @c_2("timeSinceLastAdMilestone")
    TIME_SINCE_LAST_AD_MILESTONE("timeSinceLastAdMilestone"),
    @c_2("timeSinceLastHeartbeat")
    TIME_SINCE_LAST_HEARTBEAT("timeSinceLastHeartbeat"),
    @c_2("timeSinceLastAdHeartbeat")
    TIME_SINCE_LAST_AD_HEARTBEAT("timeSinceLastAdHeartbeat"),
    @c_2("viewStartTimestamp")
    VIEW_START_TIMESTAMP("viewStartTimestamp"),
    @c_2("timeSinceBufferStart")
    TIME_SINCE_BUFFER_START("timeSinceBufferStart"),
    @c_2("timeSinceSeekStart")
    TIME_SINCE_SEEK_START("timeSinceSeekStart"),
    @c_2("timeSinceStallStart")
    TIME_SINCE_STALL_START("timeSinceStallStart"),
    @c_2("timeSinceAdBufferStart")
    TIME_SINCE_AD_BUFFER_START("timeSinceAdBufferStart"),
    @c_2("playbackDuration")
    PLAYBACK_DURATION("playbackDuration"),
    @c_2("playbackDurationAds")
    PLAYBACK_DURATION_ADS("playbackDurationAds"),
    @c_2("playbackDurationContent")
    PLAYBACK_DURATION_CONTENT("playbackDurationContent"),
    @c_2("engagementDuration")
    ENGAGEMENT_DURATION("engagementDuration"),
    @c_2("renditionVideoBitrate")
    RENDITION_VIDEO_BITRATE("renditionVideoBitrate"),
    /**
     * Shares "playbackRate" with PLAYBACK_RATE, which is declared first. fromValue("playbackRate")
     * therefore always returns PLAYBACK_RATE, and this constant is reached only through its name
     * "PLAYABACK_RATE".
     */
    @c_2("playbackRate")
    PLAYABACK_RATE("playbackRate"),
    @c_2("playerViewable")
    PLAYER_VIEWABLE("playerViewable"),
    @c_2("playbackStallDuration")
    PLAYBACK_STALL_DURATION("playbackStallDuration"),
    @c_2("playbackStallCount")
    PLAYBACK_STALL_COUNT("playbackStallCount"),
    @c_2("playbackStallDurationAds")
    PLAYBACK_STALL_DURATION_ADS("playbackStallDurationAds"),
    @c_2("playbackStallDurationContent")
    PLAYBACK_STALL_DURATION_CONTENT("playbackStallDurationContent"),
    @c_2("playbackStallCountAds")
    PLAYBACK_STALL_COUNT_ADS("playbackStallCountAds"),
    @c_2("playbackStallCountContent")
    PLAYBACK_STALL_COUNT_CONTENT("playbackStallCountContent"),
    @c_2("playerViewablePercent")
    PLAYER_VIEWABLE_PERCENT("playerViewablePercent");

    String value;

    FluxDataType(String value){
        this.value=value;
    }

    /**
     * Lookup order is exact value, then constant name, then the spaced labels in the switch below,
     * else UNKNOWN. All matching is case-sensitive: "bufferFill", "BUFFER_FILL" and "Buffer Fill"
     * give BUFFER_FILL, but "buffer fill" gives UNKNOWN. value must not be null. valueOf(null)
     * throws NullPointerException, and switching on null inside the catch throws another one that
     * is not caught.
     */
    public static FluxDataType fromValue(String value) {
        for (FluxDataType eventType : values()) {
            if (eventType.getValue().equals(value)) {
                return eventType;
            }
        }
        try {
            return FluxDataType.valueOf(value);
        } catch (Exception e) {
            // Runs only after neither value nor name matched. Only these seven labels are
            // accepted; every other string falls through to UNKNOWN.
            switch (value) {
                case "Player State":
                    return PLAYER_STATE;
                case "Playback Rate":
                    return PLAYBACK_RATE;
                case "Bandwidth":
                    return BANDWIDTH;
                case "Buffer Fill":
                    return BUFFER_FILL;
                case "Volume Level":
                    return VOLUME_LEVEL;
                case "Play Head Position":
                    return PLAY_HEAD_POSITION;
                case "Bitrate":
                    return BITRATE;
            }
        }
        return UNKNOWN;
    }
    public String getValue() {
        return value;
    }
    @Override
    public String toString() {
        return this.getValue();
    }
}

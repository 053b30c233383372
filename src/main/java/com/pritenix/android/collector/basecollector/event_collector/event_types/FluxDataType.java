/*
 * Enumerates measurement keys, each tied to a wire string that Gson uses through @SerializedName
 * and that getValue and toString return. fromValue turns incoming text into a constant by trying
 * wire strings, then constant names, then a fixed table of spaced, title-case labels, and returns
 * UNKNOWN when none applies. Declaration order matters to that lookup, because two constants share
 * one wire string.
 */
package com.pritenix.android.collector.basecollector.event_collector.event_types;

import com.google.gson.annotations.SerializedName;

public enum FluxDataType  {

    /**
     * The Gson name and value agree for every key except this one: serialized JSON says "Unknown"
     * while getValue says "UNKNOWN".
     */
    @SerializedName("Unknown")
    UNKNOWN("UNKNOWN"),
    @SerializedName("bandwidth")
    BANDWIDTH("bandwidth"),
    @SerializedName("bitrate")
    BITRATE("bitrate"),
    @SerializedName("volumeLevel")
    VOLUME_LEVEL("volumeLevel"),
    @SerializedName("playheadPosition")
    PLAY_HEAD_POSITION("playheadPosition"),
    @SerializedName("bufferFill")
    BUFFER_FILL("bufferFill"),
    /**
     * PLAYABACK_RATE further down carries the same "playbackRate" string. fromValue's loop stops
     * at the first match in declaration order, so that string resolves to this constant, and
     * PLAYABACK_RATE is reached only by its constant name.
     */
    @SerializedName("playbackRate")
    PLAYBACK_RATE("playbackRate"),
    @SerializedName("playerState")
    PLAYER_STATE("playerState"),
    @SerializedName("numberOfVideos")
    NUMBER_OF_VIDEOS("numberOfVideos"),
    @SerializedName("renditionHeight")
    RENDITION_HEIGHT("renditionHeight"),
    @SerializedName("renditionName")
    RENDITION_NAME("renditionName"),
    @SerializedName("renditionAudioBitrate")
    RENDITION_AUDIO_BITRATE("renditionAudioBitrate"),
    @SerializedName("currentAudioTrack")
    CURRENT_AUDIO_TRACK("currentAudioTrack"),
    @SerializedName("renditionWidth")
    RENDITION_WIDTH("renditionWidth"),
    @SerializedName("currentCaptions")
    CURRENT_CAPTIONS("currentCaptions"),
    @SerializedName("timeSinceLastRenditionChange")
    TIME_SINCE_LAST_RENDITION_CHANGE("timeSinceLastRenditionChange"),
    @SerializedName("timeSincePaused")
    TIME_SINCE_PAUSED("timeSincePaused"),
    @SerializedName("timeSinceRequested")
    TIME_SINCE_REQUESTED("timeSinceRequested"),
    @SerializedName("timeSinceStarted")
    TIME_SINCE_STARTED("timeSinceStarted"),
    @SerializedName("numberOfErrors")
    NUMBER_OF_ERRORS("numberOfErrors"),
    @SerializedName("numberOfVideosPlayed")
    NUMBER_OF_VIDEOS_PLAYED("numberOfVideosPlayed"),
    @SerializedName("numberOfVideosRequested")
    NUMBER_OF_VIDEOS_REQUESTED("numberOfVideosRequested"),
    @SerializedName("numberOfAdsRequested")
    NUMBER_OF_ADS_REQUESTED("numberOfAdsRequested"),
    @SerializedName("totalBufferTime")
    TOTAL_BUFFER_TIME("totalBufferTime"),
    @SerializedName("timeSinceAdRequested")
    TIME_SINCE_AD_REQUESTED("timeSinceAdRequested"),
    @SerializedName("timeSinceAdStarted")
    TIME_SINCE_AD_STARTED("timeSinceAdStarted"),
    @SerializedName("timeSinceAdPaused")
    TIME_SINCE_AD_PAUSED("timeSinceAdPaused"),
    @SerializedName("timeSinceAdBreakStart")
    TIME_SINCE_AD_BREAK_START("timeSinceAdBreakStart"),
    @SerializedName("timeSinceLastAd")
    TIME_SINCE_LAST_AD("timeSinceLastAd"),
    @SerializedName("numberOfAds")
    NUMBER_OF_ADS("numberOfAds"),
    @SerializedName("numberOfAdsPlayed")
    NUMBER_OF_ADS_PLAYED("numberOfAdsPlayed"),
    @SerializedName("timeSinceLastMilestone")
    TIME_SINCE_LAST_MILESTONE("timeSinceLastMilestone"),
    @SerializedName("timeSinceLastAdMilestone")
    TIME_SINCE_LAST_AD_MILESTONE("timeSinceLastAdMilestone"),
    @SerializedName("timeSinceLastHeartbeat")
    TIME_SINCE_LAST_HEARTBEAT("timeSinceLastHeartbeat"),
    @SerializedName("timeSinceLastAdHeartbeat")
    TIME_SINCE_LAST_AD_HEARTBEAT("timeSinceLastAdHeartbeat"),
    @SerializedName("viewStartTimestamp")
    VIEW_START_TIMESTAMP("viewStartTimestamp"),
    @SerializedName("timeSinceBufferStart")
    TIME_SINCE_BUFFER_START("timeSinceBufferStart"),
    @SerializedName("timeSinceSeekStart")
    TIME_SINCE_SEEK_START("timeSinceSeekStart"),
    @SerializedName("timeSinceStallStart")
    TIME_SINCE_STALL_START("timeSinceStallStart"),
    @SerializedName("timeSinceAdBufferStart")
    TIME_SINCE_AD_BUFFER_START("timeSinceAdBufferStart"),
    @SerializedName("playbackDuration")
    PLAYBACK_DURATION("playbackDuration"),
    @SerializedName("playbackDurationAds")
    PLAYBACK_DURATION_ADS("playbackDurationAds"),
    @SerializedName("playbackDurationContent")
    PLAYBACK_DURATION_CONTENT("playbackDurationContent"),
    @SerializedName("engagementDuration")
    ENGAGEMENT_DURATION("engagementDuration"),
    @SerializedName("renditionVideoBitrate")
    RENDITION_VIDEO_BITRATE("renditionVideoBitrate"),
    /**
     * Shares "playbackRate" with PLAYBACK_RATE, which is declared earlier and so wins the
     * wire-string lookup in fromValue.
     */
    @SerializedName("playbackRate")
    PLAYABACK_RATE("playbackRate"),
    @SerializedName("playerViewable")
    PLAYER_VIEWABLE("playerViewable"),
    @SerializedName("playbackStallDuration")
    PLAYBACK_STALL_DURATION("playbackStallDuration"),
    @SerializedName("playbackStallCount")
    PLAYBACK_STALL_COUNT("playbackStallCount"),
    @SerializedName("playbackStallDurationAds")
    PLAYBACK_STALL_DURATION_ADS("playbackStallDurationAds"),
    @SerializedName("playbackStallDurationContent")
    PLAYBACK_STALL_DURATION_CONTENT("playbackStallDurationContent"),
    @SerializedName("playbackStallCountAds")
    PLAYBACK_STALL_COUNT_ADS("playbackStallCountAds"),
    @SerializedName("playbackStallCountContent")
    PLAYBACK_STALL_COUNT_CONTENT("playbackStallCountContent"),
    @SerializedName("playerViewablePercent")
    PLAYER_VIEWABLE_PERCENT("playerViewablePercent");

    /**
     * Wire string set by the constructor; fromValue compares it with equals and returns the first
     * constant whose value matches.
     */
    String value;

    FluxDataType(String value){
        this.value=value;
    }

    /**
     * Precondition: value must be non-null. A null matches nothing in the loop, valueOf throws,
     * and the switch below then throws NullPointerException on the null String, which leaves the
     * method uncaught.
     */
    public static FluxDataType fromValue(String value) {
        for (FluxDataType eventType : values()) {
            if (eventType.getValue().equals(value)) {
                return eventType;
            }
        }
        // Reached only when no wire string matched; text equal to a constant name, such as
        // "BUFFER_FILL", succeeds here.
        try {
            return FluxDataType.valueOf(value);
        } catch (Exception e) {
            // Runs only after valueOf failed. "Buffer Fill" misses "bufferFill" in the loop and
            // BUFFER_FILL in valueOf, so this case returns BUFFER_FILL. Matching is
            // case-sensitive, so "buffer fill" finds no case.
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
        // Reached only when the switch found no case for the text, for example "Frame Rate" or
        // "Rendition Width", since this table covers seven labels.
        return UNKNOWN;
    }
    public String getValue() {
        return value;
    }
    /**
     * Gives the wire string, so PLAY_HEAD_POSITION prints as "playheadPosition".
     */
    @Override
    public String toString() {
        return this.getValue();
    }
}

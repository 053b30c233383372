/*
 * Defines the fixed set of event kinds. Each kind has a wire string that Gson writes and reads
 * through @SerializedName, and that getValue, toString and fromValue use. fromValue resolves
 * incoming text by wire string first, then by constant name, and otherwise returns UNKNOWN, so it
 * never throws.
 */
package com.pritenix.android.collector.basecollector.event_collector.event_types;

import com.google.gson.annotations.SerializedName;

public enum EventType {
    /**
     * UNKNOWN's value "UNKNOWN" differs from its Gson name "Unknown", so toString and JSON
     * disagree for this constant; fromValue("Unknown") still ends here through the fallback.
     */
    @SerializedName("Unknown")
    UNKNOWN("UNKNOWN"),
    @SerializedName("Bitrate_Change")
    BITRATE_CHANGE("Bitrate_Change"),
    @SerializedName("Exit_Fullscreen")
    EXIT_FULLSCREEN("Exit_Fullscreen"),
    @SerializedName("Error")
    ERROR("Error"),
    @SerializedName("Fullscreen")
    FULLSCREEN("Fullscreen"),
    @SerializedName("Idle")
    IDLE("Idle"),
    @SerializedName("Mute")
    MUTE("Mute"),
    @SerializedName("Pause")
    PAUSE("Pause"),
    @SerializedName("Play")
    PLAY("Play"),
    @SerializedName("Playback_Complete")
    PLAYBACK_COMPLETE("Playback_Complete"),
    @SerializedName("Playback_Error")
    PLAYBACK_ERROR("Playback_Error"),
    @SerializedName("Player_Ready")
    PLAYER_READY("Player_Ready"),
    @SerializedName("Playing")
    PLAYING("Playing"),
    @SerializedName("Resize")
    RESIZE("Resize"),
    @SerializedName("Seek_Position")
    SEEK_POSITION("Seek_Position"),
    @SerializedName("Unmute")
    UNMUTE("Unmute"),
    @SerializedName("Volume_Change")
    VOLUME_CHANGE("Volume_Change"),
    @SerializedName("FluxData")
    FLUX_DATA("FluxData"),
    @SerializedName("Resume")
    RESUME("Resume"),
    @SerializedName("Buffer_End")
    BUFFER_END("Buffer_End"),
    @SerializedName("Buffer_Start")
    BUFFER_START("Buffer_Start"),
    @SerializedName("Play_Request")
    PLAY_REQUEST("Play_Request"),
    @SerializedName("Rendition_Change")
    RENDITION_CHANGE("Rendition_Change"),
    @SerializedName("Ad_Break_Start")
    AD_BREAK_START("Ad_Break_Start"),
    @SerializedName("Ad_Break_End")
    AD_BREAK_END("Ad_Break_End"),
    @SerializedName("Ad_Click")
    AD_CLICK("Ad_Click"),
    @SerializedName("Ad_Complete")
    AD_COMPLETE("Ad_Complete"),
    @SerializedName("Ad_Error")
    AD_ERROR("Ad_Error"),
    @SerializedName("Ad_FluxData")
    AD_FLUX_DATA("Ad_FluxData"),
    @SerializedName("Ad_Impression")
    AD_IMPRESSION("Ad_Impression"),
    @SerializedName("Ad_Pause")
    AD_PAUSE("Ad_Pause"),
    @SerializedName("Ad_Play")
    AD_PLAY("Ad_Play"),
    @SerializedName("Ad_Rendition_Change")
    AD_RENDITION_CHANGE("Ad_Rendition_Change"),
    @SerializedName("Ad_Request")
    AD_REQUEST("Ad_Request"),
    @SerializedName("Ad_Resume")
    AD_RESUME("Ad_Resume"),
    @SerializedName("Ad_Loaded")
    AD_LOADED("Ad_Loaded"),
    @SerializedName("Milestone")
    MILESTONE("Milestone"),
    @SerializedName("Heartbeat")
    HEARTBEAT("Heartbeat"),
    @SerializedName("Playback_Start")
    PLAYBACK_START("Playback_Start"),
    @SerializedName("Seek_Start")
    SEEK_START("Seek_Start"),
    @SerializedName("Seek_End")
    SEEK_END("Seek_End"),
    @SerializedName("Pritenix_Loaded")
    PRITENIX_LOADED("Pritenix_Loaded"),
    @SerializedName("Stall_End")
    STALL_END("Stall_End"),
    @SerializedName("Stall_Start")
    STALL_START("Stall_Start"),
    @SerializedName("Session_End")
    SESSION_END("Session_End");


    /**
     * Compared with equals in fromValue; every constant passes a non-null literal, so the loop
     * never calls equals on a null value.
     */
    String value;

    EventType(String value) {
        this.value = value;
    }

    /**
     * Tries an exact, case-sensitive match on value first, then Enum.valueOf on the constant name:
     * "Ad_Play" matches in the loop, "AD_PLAY" only through valueOf, and "ad_play" yields UNKNOWN.
     */
    public static EventType fromValue(String value) {
        for (EventType eventType : values()) {
            if (eventType.getValue().equals(value)) {
                return eventType;
            }
        }
        // valueOf throws for an unknown name and for null; the empty catch turns both into the
        // UNKNOWN result, so a null input also returns UNKNOWN.
        try {
            return EventType.valueOf(value);
        } catch (Exception e) {
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the wire string, so logs and string concatenation show "Playback_Start" rather than
     * "PLAYBACK_START"; use name() for the Java identifier.
     */
    @Override
    public String toString() {
        return this.getValue();
    }
}

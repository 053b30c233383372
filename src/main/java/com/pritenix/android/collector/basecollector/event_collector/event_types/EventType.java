package com.pritenix.android.collector.basecollector.event_collector.event_types;

import fe.c_2;

/**
 * Each constant pairs with a wire string in value. toString returns that string, not the constant
 * name.
 */
public enum EventType {
    @c_2("Unknown")
    UNKNOWN("UNKNOWN"),
    @c_2("Bitrate_Change")
    BITRATE_CHANGE("Bitrate_Change"),
    @c_2("Exit_Fullscreen")
    EXIT_FULLSCREEN("Exit_Fullscreen"),
    @c_2("Error")
    ERROR("Error"),
    @c_2("Fullscreen")
    FULLSCREEN("Fullscreen"),
    @c_2("Idle")
    IDLE("Idle"),
    @c_2("Mute")
    MUTE("Mute"),
    @c_2("Pause")
    PAUSE("Pause"),
    @c_2("Play")
    PLAY("Play"),
    @c_2("Playback_Complete")
    PLAYBACK_COMPLETE("Playback_Complete"),
    @c_2("Playback_Error")
    PLAYBACK_ERROR("Playback_Error"),
    @c_2("Player_Ready")
    PLAYER_READY("Player_Ready"),
    @c_2("Playing")
    PLAYING("Playing"),
    @c_2("Resize")
    RESIZE("Resize"),
    @c_2("Seek_Position")
    SEEK_POSITION("Seek_Position"),
    @c_2("Unmute")
    UNMUTE("Unmute"),
    @c_2("Volume_Change")
    VOLUME_CHANGE("Volume_Change"),
    @c_2("FluxData")
    FLUX_DATA("FluxData"),
    @c_2("Resume")
    RESUME("Resume"),
    @c_2("Buffer_End")
    BUFFER_END("Buffer_End"),
    @c_2("Buffer_Start")
    BUFFER_START("Buffer_Start"),
    @c_2("Play_Request")
    PLAY_REQUEST("Play_Request"),
    @c_2("Rendition_Change")
    RENDITION_CHANGE("Rendition_Change"),
    @c_2("Ad_Break_Start")
    AD_BREAK_START("Ad_Break_Start"),
    @c_2("Ad_Break_End")
    AD_BREAK_END("Ad_Break_End"),
    @c_2("Ad_Click")
    AD_CLICK("Ad_Click"),
    @c_2("Ad_Complete")
    AD_COMPLETE("Ad_Complete"),
    @c_2("Ad_Error")
    AD_ERROR("Ad_Error"),
    @c_2("Ad_FluxData")
    AD_FLUX_DATA("Ad_FluxData"),
    @c_2("Ad_Impression")
    AD_IMPRESSION("Ad_Impression"),
    @c_2("Ad_Pause")
    AD_PAUSE("Ad_Pause"),
    @c_2("Ad_Play")
    AD_PLAY("Ad_Play"),
    @c_2("Ad_Rendition_Change")
    AD_RENDITION_CHANGE("Ad_Rendition_Change"),
    @c_2("Ad_Request")
    AD_REQUEST("Ad_Request"),
    @c_2("Ad_Resume")
    AD_RESUME("Ad_Resume"),
    @c_2("Ad_Loaded")
    AD_LOADED("Ad_Loaded"),
    @c_2("Milestone")
    MILESTONE("Milestone"),
    @c_2("Heartbeat")
    HEARTBEAT("Heartbeat"),
    @c_2("Playback_Start")
    PLAYBACK_START("Playback_Start"),
    @c_2("Seek_Start")
    SEEK_START("Seek_Start"),
    @c_2("Seek_End")
    SEEK_END("Seek_End"),
    @c_2("Pritenix_Loaded")
    PRITENIX_LOADED("Pritenix_Loaded"),
    @c_2("Stall_End")
    STALL_END("Stall_End"),
    @c_2("Stall_Start")
    STALL_START("Stall_Start"),
    @c_2("Session_End")
    SESSION_END("Session_End");


    String value;

    EventType(String value) {
        this.value = value;
    }

    /**
     * Resolves a string first by exact, case-sensitive match on value, then by constant name. For
     * example, "Buffer_Start" and "BUFFER_START" both give BUFFER_START, while "buffer_start"
     * gives UNKNOWN.
     */
    public static EventType fromValue(String value) {
        for (EventType eventType : values()) {
            if (eventType.getValue().equals(value)) {
                return eventType;
            }
        }
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null. Both are swallowed here, so a null or unmatched string gives UNKNOWN and this
        // method never throws.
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
     * Since this returns value rather than the name, valueOf(toString()) fails for most constants.
     * fromValue accepts both forms.
     */
    @Override
    public String toString() {
        return this.getValue();
    }
}

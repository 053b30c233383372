package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Player states are reported as lowercase strings. Each JSON name equals the value returned by
 * getValue().
 */
public enum PlayerState {

    @JsonFieldName("idle")
    IDLE("idle"),
    @JsonFieldName("buffering")
    BUFFERING("buffering"),
    @JsonFieldName("playing")
    PLAYING("playing"),
    @JsonFieldName("paused")
    PAUSED("paused");

    String value;

    PlayerState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

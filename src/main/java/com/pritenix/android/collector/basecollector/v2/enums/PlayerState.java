/*
 * Four player states (idle, buffering, playing and paused), whose Gson serialized names equal
 * their getValue strings, so JSON output and direct string use agree.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum PlayerState {

    @SerializedName("idle")
    IDLE("idle"),
    @SerializedName("buffering")
    BUFFERING("buffering"),
    @SerializedName("playing")
    PLAYING("playing"),
    @SerializedName("paused")
    PAUSED("paused");

    String value;

    PlayerState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

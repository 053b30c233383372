/*
 * Two shift directions, up and down, each serialized by Gson as the same lowercase string that
 * getValue returns.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Enum constants, each carrying its own lowercase wire string.
 */
public enum AbsShift {

    @SerializedName("up")
    UP("up"),
    @SerializedName("down")
    DOWN("down"),


    ;

    String value;

    AbsShift(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

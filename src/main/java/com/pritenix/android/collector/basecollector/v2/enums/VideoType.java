/*
 * Marks a video as Ad or Content, with the Gson name and getValue string the same for each
 * constant.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum VideoType {

    @SerializedName("Ad")
    AD("Ad"),
    @SerializedName("Content")
    CONTENT("Content");

    String value;

    VideoType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

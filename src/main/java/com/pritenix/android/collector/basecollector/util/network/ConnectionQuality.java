/*
 * Names five connection quality levels, each carrying the same lowercase string as its Gson
 * serialized name, so getValue returns the JSON form.
 */
package com.pritenix.android.collector.basecollector.util.network;

import com.google.gson.annotations.SerializedName;

public enum ConnectionQuality {
    @SerializedName("poor") POOR("poor"),
    @SerializedName("moderate") MODERATE("moderate"),
    @SerializedName("good") GOOD("good"),
    @SerializedName("excellent") EXCELLENT("excellent"),
    @SerializedName("unknown") UNKNOWN("unknown");

    String value;

    ConnectionQuality(String value)
    {
        this.value = value;
    }
    public String getValue()
    {
        return this.value;
    }
}

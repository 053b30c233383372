/*
 * Carries the server's epoch_millis from JSON together with an offset against the phone clock that
 * is set separately.
 */
package com.pritenix.android.collector.basecollector.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model to offset server time with local phone time
 */
public class ServerTimeOffsetModel {
    @SerializedName("epoch_millis")
    @Expose
    private Long epochMillis;
    private Long serverTimeOffset;

    public Long getEpochMillis() {
        return epochMillis;
    }

    public Long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public void setEpochMillis(Long epochMillis) {
        this.epochMillis = epochMillis;
    }

    public void setServerTimeOffset(Long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }
}

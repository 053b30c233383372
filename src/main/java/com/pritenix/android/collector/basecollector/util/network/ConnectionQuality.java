package com.pritenix.android.collector.basecollector.util.network;

import fe.c_2;

public enum ConnectionQuality {
    /**
     * The annotation value and the constructor value match for each constant; a new constant needs
     * both set to the same string.
     */
    @c_2("poor") POOR("poor"),
    @c_2("moderate") MODERATE("moderate"),
    @c_2("good") GOOD("good"),
    @c_2("excellent") EXCELLENT("excellent"),
    @c_2("unknown") UNKNOWN("unknown");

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

package com.pritenix.android.collector.basecollector.v2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import lombok.Data;

/**
 * This class is used for holding event and its related details
 */
@Data
public class Event {
    @SerializedName("type")
    private String type;

    @SerializedName("timestamp")
    private Long timestamp;

    /**
     * Starts empty and non-null, so EventMessage can put into it directly without a null check.
     */
    @SerializedName("metrics")
    private HashMap<String,Object> metrics = new HashMap<>();

    @SerializedName("attributes")
    private HashMap<String,Object> attributes = new HashMap<>();
}

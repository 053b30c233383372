package com.pritenix.android.collector.basecollector.v2.bean;

import serialization.JsonFieldName;

import java.util.HashMap;

import lombok.Data;

/**
 * This class is used for holding event and its related details
 */
@Data
public class Event {
    @JsonFieldName("type")
    private String type;

    @JsonFieldName("timestamp")
    private Long timestamp;

    /**
     * Starts empty and non-null, so EventMessage can put into it directly without a null check.
     */
    @JsonFieldName("metrics")
    private HashMap<String,Object> metrics = new HashMap<>();

    @JsonFieldName("attributes")
    private HashMap<String,Object> attributes = new HashMap<>();
}

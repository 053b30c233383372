/*
 * Describes which events to collect and how often: a list of EventType values plus string lists of
 * metadata and flux data types.
 */
package com.pritenix.android.collector.basecollector.model.beacon_response;

import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;

import java.util.ArrayList;
import java.util.List;

public class Events extends Object {
  private Integer interval;
  /**
   * Each list starts empty, so its getter returns a list rather than null unless a setter stored
   * null; getters hand out the stored list itself, so a caller's changes show up here.
   */
  private List<EventType> types = new ArrayList<>();
  private List<String> metdataTypes = new ArrayList<>();
  private List<String> fluxDataTypes = new ArrayList<>();

  public List<String> getFluxDataTypes() {
    return fluxDataTypes;
  }

  public Integer getInterval() {
    return interval;
  }

  public List<String> getMetdataTypes() {
    return metdataTypes;
  }

  public List<EventType> getTypes() {
    return types;
  }

  /**
   * The passed list is kept without a copy, so caller and model share it.
   */
  public List<String> setFluxDataTypes(List<String> fluxDataTypes) {
    this.fluxDataTypes = fluxDataTypes;
    return fluxDataTypes;
  }

  public Integer setInterval(Integer interval) {
    this.interval = interval;
    return interval;
  }

  public List<String> setMetdataTypes(List<String> metdataTypes) {
    this.metdataTypes = metdataTypes;
    return metdataTypes;
  }

  public List<EventType> setTypes(List<EventType> types) {
    this.types = types;
    return types;
  }
}

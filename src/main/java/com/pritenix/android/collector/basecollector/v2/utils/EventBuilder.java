/*
 * Factory for EventMessage: each build stamps the event with the current wall-clock time in
 * milliseconds and a type string. The EventType overloads go through the String overload, and the
 * two-argument form also records the playhead as a metric.
 */
package com.pritenix.android.collector.basecollector.v2.utils;

import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;

public final class EventBuilder {

  public static EventMessage build(EventType type) {

    // The type name is EventType.toString, so that text form is what goes into the message.
    return build(type.toString());
  }

  public static EventMessage build(EventType type, Object PlayHead) {
    EventMessage eventMessage = build(type);
    // The playhead is stored as a metric under PLAY_HEAD_POSITION, after the type and timestamp
    // are set.
    eventMessage.addMetrics(FluxDataType.PLAY_HEAD_POSITION, PlayHead);
    return eventMessage;
  }

  public static EventMessage build(String eventType) {
    EventMessage eventMessage = new EventMessage();
    eventMessage.getEvent().setTimestamp(System.currentTimeMillis());
    eventMessage.getEvent().setType(eventType);
    return eventMessage;
  }

  private EventBuilder() {}
}

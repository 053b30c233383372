/*
 * Holds one row read from the queued events table: the stored events text and the row id, which
 * deleteEvent takes to remove that row.
 */
package com.pritenix.android.collector.basecollector.sqLiteDb;

public class EventsFromDbModel {
    private String events;
    private Integer eventsId;

    public EventsFromDbModel(String events, Integer eventsId) {
        this.events = events;
        this.eventsId = eventsId;
    }

    public String getEvent() {
        return events;
    }

    public Integer getId() {
        return eventsId;
    }
}

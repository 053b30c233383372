/*
 * Names the SQLite database, its single table of queued events and that table's columns, and
 * builds the statement that creates the table.
 */
package com.pritenix.android.collector.basecollector.sqLiteDb;

public class DbConstants {
    public static final String DATABASE_NAME = "Pritenix.db";
    public static final String TABLE_SENDING_EVENTS = "sending_events";
    public static final String COLUMN_EVENTS = "events";
    public static final String COLUMN_ID = "id";
    /**
     * A fixed reply string with top-level keys response_msg, status_code and retry_msg;
     * status_code is 513 and retry_msg holds an event payload as text.
     */
    public static final String response = "{\"response_msg\":\"unsuccessfull_send\",\"status_code\":\"513\",\"retry_msg\":\"{\"customer_code\":\"YOUR_CUSTOMER_CODE\",\"connector_list\":\"dz-connector-google-analytics,dz-connector-nielsen,dz-connector-mixpanel\",\"configuration_id\":\"YOUR_CONFIGURATION_ID\",\"user_details\":{\"user_agent\":\"Android\",\"is_anonymous\":false,\"client_ip\":\"203.0.113.1\",\"session_id\":\"SESSION_ID_PLACEHOLDER\"},\"network\":{\"connectionType\":\"WiFi\",\"isp\":\"Example Network Provider\"},\"video\":{\"source\":\"https:\\/\\/www.radiantmediaplayer.com\\/media\\/bbb-360p.mp4\",\"duration\":99.797,\"resolutionHeight\":360,\"resolutionWidth\":640},\"asset\":{\"URL\":\"https:\\/\\/www.radiantmediaplayer.com\\/media\\/bbb-360p.mp4\"},\"player\":{\"playerName\":\"Android Media Player\",\"controls\":false},\"device\":{\"device_id\":\"DEVICE_ID_PLACEHOLDER\",\"is_limited_adtracking_enabled\":false,\"deviceType\":\"Mobile\",\"os\":\"P\",\"deviceName\":\"HMD GlobalNokia 6.1\",\"osVersion\":\"9\",\"orientation\":\"portrait\"},\"geo_location\":{\"latitude\":0.0,\"longitude\":0.0},\"event\":{\"type\":\"Buffering\",\"metrics\":{\"playheadPosition\":0},\"attributes\":{},\"timestamp\":1554127563140}}\"}";
    /**
     * INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns it when an insert omits it; IF NOT
     * EXISTS lets the statement run again on an existing database without error.
     */
    public static final String CREATE_TABLE_SENDING_EVENTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SENDING_EVENTS + "(" + COLUMN_ID + " integer primary key," + COLUMN_EVENTS + " text)";
}

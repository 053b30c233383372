/*
 * Gson model of the reply to an event batch upload, with one Items entry per event.
 * HTTPConnectionManager reads only items and each entry's eventId, and removes the matching queued
 * events. The other fields are exposed only through getters and toString.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuccessfulServerResponse {
    /**
     * SerializedName maps the snake_case JSON keys to these fields; message, items and status use
     * their field names as keys.
     */
    @SerializedName("has_errors")
    private String hasErrors;
    @SerializedName("item_count")
    private String itemCount;
    @SerializedName("status_code")
    private String statusCode;
    private String message;
    /**
     * Null when the JSON has no items key.
     */
    private List<Items> items;
    private String status;

    public String getHasErrors() {
        return hasErrors;
    }

    public String getItemCount() {
        return itemCount;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setHasErrors(String hasErrors) {
        this.hasErrors = hasErrors;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Prints each field under its JSON key name, with items rendered through each entry's own
     * toString.
     */
    @Override
    public String toString() {
        return "ClassPojo [has_errors = " + hasErrors +
                ", item_count = " + itemCount +
                ", status_code = " + statusCode +
                ", message = " + message +
                ", items = " + items +
                ", status = " + status + "]";
    }

    /**
     * A per-event result; as a non-static inner class, each instance is tied to an enclosing
     * SuccessfulServerResponse.
     */
    public class Items {
        /**
         * HTTPConnectionManager compares event_id with EventMessage.getEventId to decide which
         * queued events were delivered.
         */
        @SerializedName("event_id")
        private String eventId;
        @SerializedName("status_code")
        private String statusCode;
        private String error;
        private String status;

        public String getError() {
            return error;
        }

        public String getEventId() {
            return eventId;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        @Override
        public String toString() {
            return "ClassPojo [event_id = " + eventId +
                    ", status_code = " + statusCode +
                    ", error = " + error +
                    ", status = " + status + "]";
        }
    }

}

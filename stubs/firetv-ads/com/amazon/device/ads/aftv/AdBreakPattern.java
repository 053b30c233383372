/*
 * Stand-in for Amazon's Fire TV ads SDK (not served): the ad break that bids are asked for, its id
 * and its content as JSON.
 */
package com.amazon.device.ads.aftv;

public class AdBreakPattern {
    public final String id;
    public final String json;

    private AdBreakPattern(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private String json;

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public Builder withJsonString(String json) {
            this.json = json;
            return this;
        }

        public AdBreakPattern build() {
            return new AdBreakPattern(id, json);
        }
    }
}

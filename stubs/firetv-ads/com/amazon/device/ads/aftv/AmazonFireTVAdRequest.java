/*
 * Stand-in for Amazon's Fire TV ads SDK (not served), whose bids come from Amazon's ad exchange:
 * here they come from the stand-in's data file (bids.json beside this folder's root, or the file
 * that the system property firetv.ads.data names). A request is answered on the main thread with
 * the bids of its app and ad break, the test bids when its test flag is set; an unknown app or ad
 * break, content JSON that isn't readable, or an answer later than the request's timeout fails.
 */
package com.amazon.device.ads.aftv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AmazonFireTVAdRequest {
    private final String appId;
    private final Context context;
    private final AdBreakPattern pattern;
    private final long timeoutMillis;
    private final AmazonFireTVAdCallback callback;
    private final boolean testFlag;

    private AmazonFireTVAdRequest(Builder builder) {
        appId = builder.appId;
        context = builder.context;
        pattern = builder.pattern;
        timeoutMillis = builder.timeoutMillis;
        callback = builder.callback;
        testFlag = builder.testFlag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void executeRequest() {
        final Handler main = new Handler(Looper.getMainLooper());
        final long start = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AmazonFireTVAdsKeyValuePair> bids = null;
                String reason;
                try {
                    bids = bids();
                    reason = bids == null ? "No bid for app " + appId + " and ad break " + pattern.id : null;
                } catch (IOException | JSONException e) {
                    reason = "Bid request failed: " + e.getMessage();
                }
                if (System.currentTimeMillis() - start > timeoutMillis) {
                    bids = null;
                    reason = "Bid request timed out after " + timeoutMillis + " ms";
                }
                final AmazonFireTVAdResponse response = new AmazonFireTVAdResponse(
                        bids == null ? new ArrayList<AmazonFireTVAdsKeyValuePair>() : bids, reason);
                final boolean success = bids != null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) callback.onSuccess(response);
                        else callback.onFailure(response);
                    }
                });
            }
        }).start();
    }

    /** The bids of the app's ad break, or null when it has none. */
    private List<AmazonFireTVAdsKeyValuePair> bids() throws IOException, JSONException {
        new JSONObject(pattern.json);
        File data = new File(System.getProperty("firetv.ads.data", "stubs/firetv-ads/bids.json"));
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONObject("apps");
        JSONObject app = apps.optJSONObject(appId);
        JSONObject breaks = app == null ? null : app.optJSONObject(testFlag ? "testBreaks" : "breaks");
        JSONArray pairs = breaks == null ? null : breaks.optJSONArray(pattern.id);
        if (pairs == null) {
            return null;
        }
        List<AmazonFireTVAdsKeyValuePair> bids = new ArrayList<>();
        for (int i = 0; i < pairs.length(); i++) {
            JSONObject pair = pairs.getJSONObject(i);
            bids.add(new AmazonFireTVAdsKeyValuePair(pair.getString("key"), pair.getString("value")));
        }
        return bids;
    }

    public static class Builder {
        private String appId;
        private Context context;
        private AdBreakPattern pattern;
        private long timeoutMillis;
        private AmazonFireTVAdCallback callback;
        private boolean testFlag;

        public Builder withAppID(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withAdBreakPattern(AdBreakPattern pattern) {
            this.pattern = pattern;
            return this;
        }

        public Builder withTimeOut(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder withCallback(AmazonFireTVAdCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withTestFlag(boolean testFlag) {
            this.testFlag = testFlag;
            return this;
        }

        public AmazonFireTVAdRequest build() {
            return new AmazonFireTVAdRequest(this);
        }
    }
}

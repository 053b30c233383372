/*
 * Stand-in for the Nielsen SDK's AppSdk (the Nielsen SDK is not served). It keeps the measured
 * session as the app hands it over (the app's settings, the channel played, each metadata loaded,
 * the playhead, ID3 tags, the opt-out choice) and tells the notifier of each change; it sends
 * nothing to Nielsen.
 */
package com.nielsen.app.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class g_2 {
    public static final int EVENT_STARTUP = 2000;
    public static final int EVENT_PLAY = 2001;
    public static final int EVENT_STOP = 2002;

    private static boolean lifecycleObserved;

    public final JSONObject appInfo;
    private final j_2 notifier;
    public JSONObject channel;
    public final List<JSONObject> metadata = new ArrayList<>();
    public final List<String> id3Tags = new ArrayList<>();
    public long playhead = -1;
    public boolean playing;
    public boolean ended;
    public String optOut;

    /** Starts a session for the app described by appInfo (appid, appname, appversion, sfcode). */
    public g_2(Context context, JSONObject appInfo, j_2 notifier) {
        if (appInfo.optString("appid").isEmpty()) {
            throw new IllegalArgumentException("Nielsen appid is missing");
        }
        this.appInfo = appInfo;
        this.notifier = notifier;
        notify(EVENT_STARTUP, "started for " + appInfo.optString("appname"));
    }

    /** Follows the app's foreground and background, which the measurement needs. */
    public static void J0(Context context) {
        lifecycleObserved = true;
    }

    /** The user's opt-out choice, as text. */
    public void R0(String optOut) {
        this.optOut = optOut;
    }

    /** Plays a channel (channelName, mediaURL). */
    public void G0(JSONObject channelInfo) {
        channel = channelInfo;
        playing = true;
        ended = false;
        notify(EVENT_PLAY, channelInfo == null ? "" : channelInfo.optString("channelName"));
    }

    /** Loads the metadata of the content or ad that plays now. */
    public void E0(JSONObject metadata) {
        this.metadata.add(metadata);
    }

    /** The playhead, in seconds. */
    public void P0(long seconds) {
        playhead = seconds;
        playing = true;
    }

    /** Stops measuring until the next play. */
    public void Q0() {
        playing = false;
        notify(EVENT_STOP, "stopped");
    }

    /** Ends the session's content. */
    public void m0() {
        playing = false;
        ended = true;
        notify(EVENT_STOP, "ended");
    }

    /** An ID3 tag of the stream. */
    public void K0(String id3) {
        id3Tags.add(id3);
    }

    private void notify(int code, String description) {
        if (notifier != null) {
            notifier.onAppSdkEvent(System.currentTimeMillis(), code, description);
        }
    }
}

/*
 * Stand-in for Airship's channel (the Airship SDK is not served): the device's channel id, kept
 * across starts, created on this device instead of registered with Airship, with its listeners.
 */
package com.urbanairship.channel;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import of.e_2;

public final class AirshipChannel {
    private static final String KEY_CHANNEL_ID = "channel_id";

    private final SharedPreferences preferences;
    private final List<e_2> listeners = new ArrayList<>();

    public AirshipChannel(Context context) {
        preferences = context.getSharedPreferences("airship", Context.MODE_PRIVATE);
    }

    /** The channel id, or null before the channel is created. */
    public String L() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    public void B(e_2 listener) {
        listeners.add(listener);
    }

    public void P(e_2 listener) {
        listeners.remove(listener);
    }

    /** Creates the channel if there is none yet and tells the listeners its id. */
    public void create() {
        if (L() != null) {
            return;
        }
        String channelId = UUID.randomUUID().toString();
        preferences.edit().putString(KEY_CHANNEL_ID, channelId).apply();
        for (e_2 listener : new ArrayList<>(listeners)) {
            listener.a(channelId);
        }
    }
}

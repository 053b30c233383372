/*
 * Stand-in for Airship's UAirship (the Airship SDK is not served): take-off with validated config
 * options, the ready callback on the main thread, the push manager and the channel.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public final class UAirship {

    /** Told when Airship has taken off. */
    public interface c_2 {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;

    public final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();
    private final AirshipChannel channel;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.options = options;
        this.channel = new AirshipChannel(application);
    }

    /** Takes off: validates the options, then on the main thread calls back and creates the channel if there is none. */
    public static synchronized void R(Application application, AirshipConfigOptions options, c_2 callback) {
        options.f();
        UAirship airship = new UAirship(application, options);
        shared = airship;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAirshipReady(airship);
            airship.channel.create();
        });
    }

    /** The Airship that last took off, or null. */
    public static synchronized UAirship shared() {
        return shared;
    }

    public PushManager C() {
        return pushManager;
    }

    public AirshipChannel o() {
        return channel;
    }
}

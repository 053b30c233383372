/*
 * Stand-in for Airship's push manager (the Airship SDK is not served): whether the user allows
 * notifications, each provider's push token, and the pushes received.
 */
package com.urbanairship.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushManager {
    public boolean userNotificationsEnabled;
    public final Map<String, String> tokens = new HashMap<>();
    public final List<PushMessage> received = new ArrayList<>();

    public void l0(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}

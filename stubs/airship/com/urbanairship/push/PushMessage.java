/* Stand-in for Airship's push message (the Airship SDK is not served): the push's data. */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;

public final class PushMessage {
    public final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }
}

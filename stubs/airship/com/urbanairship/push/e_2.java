/*
 * Stand-in for Airship's push provider bridge (the Airship SDK is not served): hands a provider's
 * pushes and tokens to the push manager of the Airship that took off.
 */
package com.urbanairship.push;

import android.content.Context;
import com.urbanairship.UAirship;

public final class e_2 {
    private final Class<?> provider;
    private final PushMessage message;

    private e_2(Class<?> provider, PushMessage message) {
        this.provider = provider;
        this.message = message;
    }

    /** A push that a provider received, to process with b. */
    public static e_2 a(Class<?> provider, PushMessage message) {
        return new e_2(provider, message);
    }

    /** Processes the push: the push manager receives and shows it. Dropped when Airship hasn't taken off. */
    public void b(Context context) {
        UAirship airship = UAirship.shared();
        if (airship != null) {
            airship.C().onPushReceived(context, message);
        }
    }

    /** A provider's new push token. Dropped when Airship hasn't taken off. */
    public static void b(Context context, Class<?> provider, String token) {
        UAirship airship = UAirship.shared();
        if (airship != null) {
            airship.C().tokens.put(provider.getSimpleName(), token);
        }
    }
}

/*
 * Handles a callback with a string map: when n11.g accepts the parent and the map, it queues a k11
 * task on the executor that n11.b returns.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class l11 implements z60<Object> {
    public l11(n11 parent) {
        this.a = parent;
    }

    public final n11 a;

    @Override
    public final void a(Object source, Map<String, String> map) {
        // Stops quietly, scheduling nothing, when the check fails.
        if (!n11.g(this.a, map)) {
            return;
        }
        n11.b(this.a).execute(new k11(this));
    }
}

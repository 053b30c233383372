/* Stand-in for the vendor player SDK (not served): its debug log. */
package sdk.media.player.util;

import android.util.Log;

public final class SdkLog {
    private SdkLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

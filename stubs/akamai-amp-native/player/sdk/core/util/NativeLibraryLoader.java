/* Stand-in for the vendor player SDK's native loader (not served): loads one native library, false when the machine lacks it. */
package player.sdk.core.util;

import android.util.Log;

public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static boolean loadLibrary(String library, String caller) {
        try {
            System.loadLibrary(library);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(caller, "Native library " + library + " is not available", e);
            return false;
        }
    }
}

/*
 * Stand-in for the FreeWheel ad SDK (not served): its log settings.
 */
package wq;

import logging.ExtensionLogger;

public class d_2 {
    /** Sets the SDK's log level. */
    public static void o(int logLevel) {
        ExtensionLogger.level = logLevel;
    }
}

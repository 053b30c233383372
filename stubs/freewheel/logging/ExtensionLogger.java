/*
 * Stand-in for the FreeWheel ad SDK (not served): its logger's level.
 */
package logging;

public class ExtensionLogger {
    public static int level = 0;

    public static int logLevel() {
        return level;
    }
}

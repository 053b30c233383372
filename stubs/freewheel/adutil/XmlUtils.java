/*
 * Stand-in for the FreeWheel ad SDK (not served): its text helpers.
 */
package adutil;

public class XmlUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The URL trimmed, with http:// when it names no scheme. */
    public static String normalizeUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }
}

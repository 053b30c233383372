package errors;

/**
 * The names of the player's error codes: 0 to 6 as the QoE collector names them, and from 7 the
 * player's failures by ExoPlayer's error type (7 + type: source, renderer, unexpected, remote).
 */
public class PlayerErrorCodes {
    private static final String[] NAMES = {
            "ERROR_SUCCESS", "ERROR_NETWORK_UNAVAILABLE", "ERROR_NETWORK_RESOURCE_DONT_EXIST",
            "ERROR_NETWORK_SECURITY_ISSUE", "ERROR_FORMAT_UNKNOWN", "ERROR_RESOURCES_ISSUE",
            "ERROR_TS_SEGMENT_INVALID", "ERROR_SOURCE", "ERROR_RENDERER", "ERROR_UNEXPECTED", "ERROR_REMOTE",
    };

    public static String toName(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "ERROR_UNKNOWN(" + code + ")";
    }
}

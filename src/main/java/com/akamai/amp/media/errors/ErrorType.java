package com.akamai.amp.media.errors;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum contains all available error types
 */
public enum ErrorType {
    TYPE_SOURCE,
    TYPE_RENDERER,
    TYPE_UNEXPECTED,
    VIDEO_PLAYER_CONTAINER_ERROR,
    /**
     * Other errors which can't be specified by the above types will fall into UNKNOWN error
     * category
     */
    UNKNOWN,

    /**
     * Max connection attempts reached.
     */
    MAX_CONNECTION_ATTEMPTS_REACHED;

    /**
     * Maps integer codes 0, 1 and 2 to the first three types. Any other code has no entry, so a
     * lookup for it returns null.
     */
    private static final Map<Integer, ErrorType> OLD_TO_NEW_EVENTS = new HashMap<Integer, ErrorType>() {{
        put(0, TYPE_SOURCE);
        put(1, TYPE_RENDERER);
        put(2, TYPE_UNEXPECTED);
    }};

    /**
     * Builds a new array on each call, so a caller can change it without affecting others.
     */
    public static ErrorType[] all() {
        return new ErrorType[]{
                TYPE_SOURCE,
                TYPE_RENDERER,
                TYPE_UNEXPECTED,
                VIDEO_PLAYER_CONTAINER_ERROR,
                UNKNOWN,
                MAX_CONNECTION_ATTEMPTS_REACHED
        };
    }
}

package com.akamai.amp.tracker;

/**
 * Enum that contains the list of tracker events
 *
 */
public enum AkamaiEvent {
    CREATE,
    READY,
    AUTORECOVERY;


    public static AkamaiEvent[] all() {
        return new AkamaiEvent[]{CREATE, READY, AUTORECOVERY};
    }

    /**
     * Reports the lowercased constant name, so READY prints as "ready".
     */
    @Override
    public String toString() {
        return name().toLowerCase();
    }
}

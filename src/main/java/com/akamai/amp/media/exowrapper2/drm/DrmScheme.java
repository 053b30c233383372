package com.akamai.amp.media.exowrapper2.drm;

import f4.o_2;

import java.util.UUID;

/**
 * Enum that contains list of possible DRM systems
 */
public enum DrmScheme {
    WIDEVINE(o_2.d),
    PLAYREADY(o_2.e),
    CLEARKEY(o_2.c);

    private UUID uuid;

    DrmScheme(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns a new array on each call, so callers may change it freely.
     */
    public static DrmScheme[] all() {
        return new DrmScheme[]{WIDEVINE, PLAYREADY, CLEARKEY};
    }
}

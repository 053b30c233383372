/*
 * Lists the supported DRM systems, each bound to the ExoPlayer UUID that identifies it; all()
 * returns a new array of the three schemes.
 */
package com.akamai.amp.media.exowrapper2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

/**
 * Enum that contains list of possible DRM systems
 */
public enum DrmScheme {
    WIDEVINE(C.WIDEVINE_UUID),
    PLAYREADY(C.PLAYREADY_UUID),
    CLEARKEY(C.CLEARKEY_UUID);

    private UUID uuid;

    DrmScheme(UUID uuid) {
        this.uuid = uuid;
    }

    public static DrmScheme[] all() {
        return new DrmScheme[]{WIDEVINE, PLAYREADY, CLEARKEY};
    }
}

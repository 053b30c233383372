/*
 * Loads a native library when the class initializes and passes a ByteBuffer to native code, which
 * returns bytes.
 */
package com.akamai.amp.id3tags;

import player.sdk.core.util.NativeLibraryLoader;

import java.nio.ByteBuffer;

public class NativeID3TagExtractor {

    static {
        NativeLibraryLoader.loadLibrary("ID3TagExtractor",
                "NativeID3TagExtractor");
    }

    public native byte[] parse(ByteBuffer data);
}

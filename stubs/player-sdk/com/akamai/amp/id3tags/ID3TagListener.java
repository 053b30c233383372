/*
 * Stand-in for the player SDK's ID3 tag listener, which is not served. The result tells whether
 * the listener used the tag.
 */
package com.akamai.amp.id3tags;

public interface ID3TagListener {
    boolean onFoundID3TagData(ID3TagData data);
}

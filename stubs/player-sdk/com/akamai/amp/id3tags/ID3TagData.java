/*
 * Stand-in for the player SDK's ID3 tag data, which is not served: the text of one timed ID3 frame
 * of the stream (its id and value), as the player hands it to its listeners.
 */
package com.akamai.amp.id3tags;

public class ID3TagData {
    public final String data;

    public ID3TagData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

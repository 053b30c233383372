/*
 * Stand-in for the player SDK's ID3 tag extractor, which is not served. Attached to a player view,
 * it takes the timed metadata that ExoPlayer reads from the stream and hands each ID3 frame, as
 * "id: value" text, to its listeners.
 */
package com.akamai.amp.id3tags;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.player.ExoVideoView;

public class ID3TagExtractorMessageHandler implements MetadataOutput {
    public final List<ID3TagListener> listeners = new ArrayList<>();

    /** Takes the metadata of the player; a missing player (not an Exo one) gives none. */
    public void attach(ExoVideoView player) {
        if (player != null) {
            player.setID3MetadataListener(this);
        }
    }

    public void addListener(ID3TagListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            if (!(metadata.get(i) instanceof Id3Frame)) {
                continue;
            }
            Id3Frame frame = (Id3Frame) metadata.get(i);
            String value = frame instanceof TextInformationFrame ? ((TextInformationFrame) frame).value
                    : frame instanceof PrivFrame ? new String(((PrivFrame) frame).privateData, StandardCharsets.UTF_8)
                    : frame.toString();
            ID3TagData data = new ID3TagData(frame.id + ": " + value);
            for (ID3TagListener listener : new ArrayList<>(listeners)) {
                listener.onFoundID3TagData(data);
            }
        }
    }
}

/*
 * Hands out one TimestampAdjuster per sequence number, creating it on first request, so every
 * caller that asks for the same number shares that instance until clear() discards them all.
 */
package hls;

import android.util.SparseArray;

import com.google.android.exoplayer2.util.TimestampAdjuster;

/**
 * Stores a collection of {@link TimestampAdjuster}s for HLS streams.
 */
public final class TimestampAdjusterStore {

    public final SparseArray<TimestampAdjuster> timestampAdjusters;

    public TimestampAdjusterStore() {
        timestampAdjusters = new SparseArray<>();
    }

    public TimestampAdjuster getAdjuster(int sequenceNumber) {
        TimestampAdjuster timestampAdjuster = timestampAdjusters.get(sequenceNumber);
        if (timestampAdjuster == null) {
            // A new adjuster is created with Long.MAX_VALUE as its offset argument and kept for
            // reuse.
            timestampAdjuster = new TimestampAdjuster(Long.MAX_VALUE);
            timestampAdjusters.put(sequenceNumber, timestampAdjuster);
        }
        return timestampAdjuster;
    }

    public void clear() {
        timestampAdjusters.clear();
    }
}

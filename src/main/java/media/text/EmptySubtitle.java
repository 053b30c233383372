/*
 * Gives ExoPlayer's Subtitle one event at time zero, from which its cues, none for EMPTY, apply
 * onward.
 */
package media.text;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

/**
 * A {@link Subtitle} with no cue, or with a single cue starting at time zero.
 */
public final class EmptySubtitle implements Subtitle {

    public static final EmptySubtitle EMPTY = new EmptySubtitle();

    public final List<Cue> cues;

    public EmptySubtitle() {
        this.cues = Collections.emptyList();
    }

    public EmptySubtitle(Cue cue) {
        this.cues = Collections.singletonList(cue);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Negative times get index 0 since the zero event is still ahead; from zero onward -1
        // means no later event.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return timeUs >= 0 ? cues : Collections.emptyList();
    }

    @Override
    public long getEventTime(int index) {
        // Only index 0 exists; any other index throws IllegalArgumentException.
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}

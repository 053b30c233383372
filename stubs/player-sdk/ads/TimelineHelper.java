/*
 * Stand-in for the player SDK's ad timeline, which is not served. It maps stream positions to
 * content positions; without the SDK's ad component no ad break is in the stream, so the two are
 * the same.
 */
package ads;

public class TimelineHelper {
    public TimelineListener listener;

    public int convertToTimeline(int streamPosition) {
        return streamPosition;
    }

    public int mapToTimeline(int streamPosition) {
        return streamPosition;
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }
}

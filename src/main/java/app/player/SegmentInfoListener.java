package app.player;

/**
 * Told about the media segments that a player view loads.
 */
public interface SegmentInfoListener {
}

package app.playback;

/**
 * Holds one static method with an empty body, so calling it has no effect.
 */
public final class PlayerNoOps {
    public static void noOp() {
    }
}

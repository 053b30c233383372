package app.playback;

import android.app.PictureInPictureParams;

/**
 * Returns a new, unconfigured PictureInPictureParams builder for the caller to fill in.
 */
public final class PipParamsFactory {
    public static PictureInPictureParams.Builder createBuilder() {
        return new PictureInPictureParams.Builder();
    }
}

package settings;

/**
 * How live streams follow the live edge: the target distance behind it in milliseconds, the
 * distance past which the player jumps back to it, and whether it may jump.
 */
public class LiveSettings {
    public boolean enabled;
    public float liveOffset = 3000f;
    public float maxLiveDistance;
    public boolean seekToLiveEdge = true;

    public boolean isEnabled() {
        return enabled;
    }

    public float getLiveOffset() {
        return liveOffset;
    }

    public float getMaxLiveDistance() {
        return maxLiveDistance;
    }

    public boolean isSeekToLiveEdgeEnabled() {
        return seekToLiveEdge;
    }

    /** Without a maximum distance the player never jumps, it only speeds up. */
    public void prepare() {
        if (maxLiveDistance <= 0) {
            maxLiveDistance = Float.MAX_VALUE;
        }
    }
}

/*
 * Stand-in for the player SDK's ad cue point, which is not served: one ad break of the timeline.
 */
package ads;

public class AdCuePoint {
    public boolean postroll;
    /** Which ad of the break this is, and how many the break holds. */
    public int adPosition;
    public int totalAds;

    public boolean isPostroll() {
        return postroll;
    }
}

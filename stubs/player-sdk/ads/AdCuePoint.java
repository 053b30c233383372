/*
 * Stand-in for the player SDK's ad cue point, which is not served: one ad break of the timeline.
 */
package ads;

public class AdCuePoint {
    public boolean postroll;

    public boolean isPostroll() {
        return postroll;
    }
}

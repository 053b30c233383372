/*
 * Stand-in for the player SDK's loaded-ads info, which is not served: the ad breaks of the content.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

public class AdsInfo {
    public final List<AdCuePoint> cuePoints = new ArrayList<>();

    /** A break before the content: the first cue point, when it is no post-roll. */
    public boolean hasPreroll() {
        return !cuePoints.isEmpty() && !cuePoints.get(0).isPostroll();
    }

    public boolean hasPostrolls() {
        for (AdCuePoint cuePoint : cuePoints) {
            if (cuePoint.isPostroll()) {
                return true;
            }
        }
        return false;
    }
}

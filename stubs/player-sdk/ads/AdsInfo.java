/*
 * Stand-in for the player SDK's loaded-ads info, which is not served: the ad breaks of the content.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

public class AdsInfo {
    public final List<AdCuePoint> cuePoints = new ArrayList<>();

    public boolean hasPostrolls() {
        for (AdCuePoint cuePoint : cuePoints) {
            if (cuePoint.isPostroll()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stand-in for the player SDK's ad cue point, which is not served: one ad of an ad break of the
 * timeline (its break's position, in seconds, and which ad of the break it is).
 */
package ads;

import com.akamai.amp.ads.AdPosition;

public class AdCuePoint {
    public String adId = "";
    public AdPosition position = AdPosition.MIDROLL;
    /** Where the break stands in the content, in seconds. */
    public double timePosition;
    /** The ad's length, in seconds. */
    public int duration;
    /** Which ad of the break this is (from 1), and how many the break holds. */
    public int adPosition;
    public int totalAds;

    public boolean isPreroll() {
        return position == AdPosition.PREROLL;
    }

    public boolean isMidroll() {
        return position == AdPosition.MIDROLL;
    }

    public boolean isPostroll() {
        return position == AdPosition.POSTROLL;
    }

    public int getDurationSeconds() {
        return duration;
    }

    /** The first ad of its break. */
    public boolean isPodStart() {
        return adPosition <= 1;
    }
}

/*
 * Stand-in for the player SDK's IMA ad cue point, which is not served (nor is the IMA SDK): an ad
 * that the IMA ads component plays, with the IMA ad it stands for.
 */
package ima;

import ads.AdCuePoint;

public class ImaAdInfo extends AdCuePoint {
    /** The IMA ad, as far as the app reads it: the ids of the wrappers it came through. */
    public interface Ad {
        String[] getAdWrapperIds();
    }

    private final Ad ad;

    public ImaAdInfo(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}

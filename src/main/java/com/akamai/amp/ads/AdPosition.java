/*
 * Names the three points where an ad can play. allPositions returns a new array of all three, and
 * each is-method tests one value.
 */
package com.akamai.amp.ads;

public enum AdPosition {
    PREROLL, MIDROLL, POSTROLL;

    public static AdPosition[] allPositions() {
        return new AdPosition[]{PREROLL, MIDROLL, POSTROLL};
    }

    public boolean isMidroll() {
        return this == AdPosition.MIDROLL;
    }
    public boolean isPostroll() {
        return this == AdPosition.POSTROLL;
    }
    public boolean isPreroll() {
        return this == AdPosition.PREROLL;
    }

}

/*
 * Stand-in for the FreeWheel ad SDK (not served): an ad slot (a break) of the ad server's answer.
 */
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface b_2 {
    void pause();

    void resume();

    /** Plays the slot's ads, one after the other. */
    void i0();

    /** Where the slot stands in the content, in seconds. */
    double U();

    /** The slot's custom id. */
    String W();

    IConstants.TimePositionClass a0();

    IConstants.SlotType getType();

    List<hq.a_2> z();
}

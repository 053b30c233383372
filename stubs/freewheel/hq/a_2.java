/*
 * Stand-in for the FreeWheel ad SDK (not served): an ad of a slot.
 */
package hq;

public interface a_2 {
    int getAdId();

    /** The ad's creative. */
    c_2 q();

    /** In seconds. */
    double getDuration();

    /** The ad's renderer controller. */
    a_2 o0();

    /** Processes an event of the ad, such as its click. */
    void q0(String eventName);
}

/*
 * Stand-in for the FreeWheel ad SDK (not served): a listener of the ad context's events.
 */
package hq;

public interface f_2 {
    void a(e_2 event);
}

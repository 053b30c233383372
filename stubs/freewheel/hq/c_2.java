/*
 * Stand-in for the FreeWheel ad SDK (not served): an ad's creative.
 */
package hq;

public interface c_2 {
    int getId();

    /** The ad system that served the creative. */
    String L();
}

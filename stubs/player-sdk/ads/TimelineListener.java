/*
 * Stand-in for the player SDK's ad timeline listener interface, which is not served.
 */
package ads;

public interface TimelineListener {
}

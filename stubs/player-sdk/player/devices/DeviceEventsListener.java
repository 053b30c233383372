/*
 * Stand-in for the player SDK's listener of cast and other playback devices, which is not served.
 * No such device exists here, so it hears nothing.
 */
package player.devices;

public interface DeviceEventsListener {
}

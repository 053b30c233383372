/* Stand-in for the vendor player SDK (not served): hears the renderer's player events; false stops the chain. */
package sdk.media.player.core;

public interface PlayerEventListener {
    boolean onPlayerEvent(int event);

    boolean onPlayerExtendedEvent(int event, int firstParam, int secondParam);
}

/*
 * Stand-in for the player SDK's cast manager, which is not served. It keeps a cast receiver's
 * position in step with the local one; with no cast session (no cast device here) there is nothing
 * to sync, so syncPosition only counts the requests.
 */
package player.cast;

public class CastManager {
    public int syncRequests;

    public void syncPosition() {
        syncRequests++;
    }
}

/* Stand-in for the vendor player SDK (not served): the view that its native engine draws into. */
package player.sdk.core.media;

public interface PlayerVideoView {
}

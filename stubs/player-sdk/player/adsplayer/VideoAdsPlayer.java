/*
 * Stand-in for the player SDK's ads player view, which is not served: the view that plays ads
 * beside the content. Without the SDK's ads component there is none; the controls only take it.
 */
package player.adsplayer;

public interface VideoAdsPlayer {
}

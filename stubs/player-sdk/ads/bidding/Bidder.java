/*
 * Stand-in for the player SDK's bidder type, which is not served: something that asks an ad
 * network for targeting before the ads are requested.
 */
package ads.bidding;

public interface Bidder {
}

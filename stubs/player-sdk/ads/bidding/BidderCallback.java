/*
 * Stand-in for the player SDK's bidder callback, which is not served: the ads component learns of
 * its bidder, then of the bids found (or of none).
 */
package ads.bidding;

import java.util.List;

public interface BidderCallback {
    void onBidderSet(Bidder bidder);

    void onBidsFound(List<TargetingParam> bids);

    void onBidsNotFound();
}

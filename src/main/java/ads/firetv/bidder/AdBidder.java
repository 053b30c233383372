package ads.firetv.bidder;

import ads.bidding.Bidder;
import model.AdBreakInfo;

/**
 * An object that abstracts behavior to manufacture Fire TV ad
 * information. Clients will consume objects that adhere to this interface.
 */
public interface AdBidder extends Bidder {
  /**
   * Orchestrate the operations that will generate ad targeting information for an ad network.
   * @param adBreakInfo information about an ad break.
   * @param adBreakIdentifier the identifier of the ad break.
   */
  void bid(AdBreakInfo adBreakInfo, String adBreakIdentifier);
}

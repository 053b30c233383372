package ads.firetv.bidder;

import android.content.Context;

import ads.bidding.BidderCallback;

/**
 * Sole responsibility is to create {@link AdBidder} objects for a networks
 * that implement the {@link AdBidder} interface. For example, this class
 * creates Amazon Fire TV ads bidder objects.
 */
public class FireTvBidderFactory {

  /*
   * No constructor is need, implicit default one will do.
   */

  /**
   * Create Fire TV ads bidder.
   *
   * @param bidder callback
   * @param context app context
   * @param appId Amazon Fire TV ads app ID
   * @param timeout in milliseconds
   * @param test test flag passed to the ad request
   * @return {@link AdBidder} instance for Amazon Fire TV ads
   */
  public static AdBidder create(BidderCallback bidder,
                                Context context,
                                String appId,
                                long timeout,
                                boolean test) {
    // The FireTvBidder constructor also registers the new bidder on the callback through
    // onBidderSet, so every create call re-registers on the callback it is given.
    return new FireTvBidder(bidder, context, appId, timeout, test);
  }
}

/*
 * Turns a description of an ad break into a Fire TV ad request and reports the targeting key-value
 * pairs that the ad server returns through a BidderCallback. bid builds AdBreakMetadata from the
 * AdBreakInfo, and executeBid wraps its JSON string and the break identifier in an AdBreakPattern.
 * buildRequest then adds the app ID, context, timeout, test flag and the shared callback field,
 * and the request is executed. The outcome arrives later on that callback: onSuccess converts each
 * pair to a TargetingParam and calls onBidsFound, while onFailure logs the reason and calls
 * onBidsNotFound. The constructor registers the instance with its BidderCallback through
 * onBidderSet.
 */
package ads.firetv.bidder;

import android.content.Context;

import com.amazon.device.ads.aftv.AdBreakPattern;
import com.amazon.device.ads.aftv.AmazonFireTVAdCallback;
import com.amazon.device.ads.aftv.AmazonFireTVAdRequest;
import com.amazon.device.ads.aftv.AmazonFireTVAdResponse;
import com.amazon.device.ads.aftv.AmazonFireTVAdsKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.bidding.BidderCallback;
import ads.bidding.TargetingParam;
import model.AdBreakInfo;
import player.util.PlayerLog;
import player.util.PlayerUtils;

/**
 * Implementation of the {@link AdBidder} interface that is specialized for Amazon Fire TV ads. {@link AdBidder} are
 * responsible for resolving ad targeting information for ad networks that leverage such parameters.
 */
public class FireTvBidder implements AdBidder {
  public static final String TAG = "c";

  public final BidderCallback bidderCallback;
  public final Context context;
  public final String appId;
  public final long timeoutMillis;
  public final boolean testFlag;

  public FireTvBidder(BidderCallback bidderCallback,
                      Context context,
                      String appId,
                      long timeoutMillis,
                      boolean testFlag) {
    PlayerUtils.checkModuleVersion(TAG, "9.9.6");

    this.bidderCallback = PlayerUtils.requireNonNull(bidderCallback);
    this.context = PlayerUtils.requireNonNull(context);
    this.appId = PlayerUtils.requireNonNull(appId);
    this.timeoutMillis = timeoutMillis;
    this.testFlag = testFlag;

    PlayerLog.logDebug(TAG, toString());

    // Runs as the last step, so every final field, including the callback field whose initializer
    // runs before the constructor body, is already set when the BidderCallback receives this
    // instance.
    this.bidderCallback.onBidderSet(this);
  }

  @Override
  public void bid(AdBreakInfo adBreakInfo, String adBreakId) {
    PlayerUtils.requireNonNull(adBreakInfo);
    // The metadata is built first, and its constructor requires a non-null rating and a non-empty
    // genre list, so bad AdBreakInfo fails here before any request exists; the null check on
    // adBreakId happens later, in executeBid.
    executeBid(toMetadata(adBreakInfo), adBreakId);
  }

  /**
   * Every request built here shares the single callback field, so all responses for this bidder go
   * to the same BidderCallback whichever ad break they belong to.
   */
  public final AmazonFireTVAdRequest buildRequest(AdBreakPattern pattern) {
    return AmazonFireTVAdRequest.builder()
            .withAppID(appId)
            .withContext(context)
            .withAdBreakPattern(pattern)
            .withTimeOut(timeoutMillis)
            .withCallback(callback)
            .withTestFlag(testFlag)
            .build();
  }

  /**
   * Produces one TargetingParam per pair, in the same order; an empty list yields an empty list,
   * and a null list makes the for-each throw a NullPointerException.
   */
  public final List<TargetingParam> convertPairs(final List<AmazonFireTVAdsKeyValuePair> list) {
    List<TargetingParam> convertedList = new ArrayList<>();

    for (final AmazonFireTVAdsKeyValuePair pair : list) {
      convertedList.add(convertPair(pair));
    }

    return convertedList;
  }

  public final TargetingParam convertPair(final AmazonFireTVAdsKeyValuePair pair) {
    final String key = pair.getKey();
    final String value = pair.getValue();

    PlayerLog.logDebug(TAG, "AmazonFireTVAdsKeyValuePair found: " + key + ", " + value);

    return new TargetingParam(key, value);
  }

  public final AmazonFireTVAdCallback callback = new AmazonFireTVAdCallback() {
    @Override
    public void onFailure(final AmazonFireTVAdResponse amazonFireTVAdResponse) {
      String errorMessage = amazonFireTVAdResponse.getReasonString();

      PlayerLog.logError(TAG, "onFailure: " + errorMessage);
      // The reason string is only logged; onBidsNotFound receives no details.
      bidderCallback.onBidsNotFound();
    }

    /**
     * Converts the targeting parameters returned by the ad server and passes them to the
     * {@link BidderCallback}.
     */
    @Override
    public void onSuccess(final AmazonFireTVAdResponse amazonFireTVAdResponse) {
      final List<AmazonFireTVAdsKeyValuePair> pairs = amazonFireTVAdResponse.getAdServerTargetingParams();

      PlayerLog.logDebug(TAG, "onSuccess: " + pairs);

      final List<TargetingParam> list = convertPairs(pairs);

      bidderCallback.onBidsFound(list);
    }
  };

  /**
   * Copies the getters one to one; getLength is stored as lengthSeconds, so a length of 0 or less
   * is written to the JSON as an empty "length" string.
   */
  public final AdBreakMetadata toMetadata(AdBreakInfo adBreakInfo) {
    return new AdBreakMetadata(
            adBreakInfo.getId(),
            adBreakInfo.getRating(),
            adBreakInfo.getGenres(),
            adBreakInfo.getChannel(),
            adBreakInfo.getLength()
    );
  }

  /**
   * Request ad targeting information from Amazon Fire TV ads; the result is delivered to the
   * registered {@link BidderCallback}.
   *
   * @param metadata metadata
   * @param adBreakIdentifier the identifier of the ad break
   */
  public void executeBid(AdBreakMetadata metadata, String adBreakIdentifier) {
    PlayerUtils.requireNonNull(metadata);
    PlayerUtils.requireNonNull(adBreakIdentifier);

    // Returns the JSON that AdBreakMetadata computed once in its constructor, for example
    // {"content":{"id":…,"rating":…,"genre":[…],"channel":…,"length":"30"}}, or an empty string if
    // serialization failed there.
    final String json = metadata.toString();

    PlayerLog.logDebug(TAG, String.format("Using JSON: %s", json));
    PlayerLog.logDebug(TAG, String.format("BidderCallback(%s) adBreakId(%s)", bidderCallback, adBreakIdentifier));

    final AdBreakPattern pattern = AdBreakPattern.builder()
            .withId(adBreakIdentifier)
            .withJsonString(json)
            .build();

    final AmazonFireTVAdRequest request = buildRequest(pattern);

    // Nothing is returned here; the result or failure reaches the BidderCallback only through the
    // callback field.
    request.executeRequest();
  }

  @Override
  public String toString() {
    // Uses the default locale, so the %d rendering of timeoutMillis can differ between devices.
    return String.format(
            Locale.getDefault(),
            "Using AppID(%s) Timeout(%d millis) TestFlag(%b) BidderCallback(%s) Context(%s)",
            appId,
            timeoutMillis,
            testFlag,
            bidderCallback,
            context
    );
  }
}

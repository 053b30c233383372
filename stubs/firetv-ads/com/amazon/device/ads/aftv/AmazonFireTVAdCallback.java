/*
 * Stand-in for Amazon's Fire TV ads SDK (not served): the answer to a bid request.
 */
package com.amazon.device.ads.aftv;

public interface AmazonFireTVAdCallback {
    void onSuccess(AmazonFireTVAdResponse response);

    void onFailure(AmazonFireTVAdResponse response);
}

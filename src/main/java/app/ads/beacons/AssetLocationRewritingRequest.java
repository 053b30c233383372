package app.ads.beacons;

import java.net.MalformedURLException;

import tv.freewheel.ad.p_2;

import adutil.XmlUtils;

/**
 * A {@link BeaconRequest} whose {@code creative.assetLocation} parameter falls back to the
 * asset location of the ad instance when it is empty.
 */
public class AssetLocationRewritingRequest extends BeaconRequest {
    public AssetLocationRewritingRequest(p_2 request) throws MalformedURLException {
        super(request);
    }

    /**
     * Only the creative.assetLocation key, matched case-insensitively, gets the fallback. Other
     * keys return the superclass value unchanged.
     */
    @Override
    public String getURLParam(String queryParam) {
        String value = super.getURLParam(queryParam);

        // An empty "creative.assetLocation" is replaced with the asset location of the ad instance.
        if (XmlUtils.isEmpty(value) && queryParam.equalsIgnoreCase("creative.assetLocation")) {
            // This is read from the ad instance at every call, so it always reflects the current
            // content asset.
            value = adInstance.getAdContext().getContentAsset().getAssetLocation();
        }

        return value;
    }
}

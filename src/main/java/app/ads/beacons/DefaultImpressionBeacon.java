package app.ads.beacons;

import android.os.Bundle;

import java.net.MalformedURLException;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.p_2;

/**
 * Fires the default impression beacon; repeated firings are sent with {@code init=2}.
 */
public class DefaultImpressionBeacon extends AssetLocationRewritingRequest {
    /**
     * Once true, later firings send init=2 and skip setArgumentsInSW.
     */
    public boolean impressionSent = false;

    public DefaultImpressionBeacon(p_2 request) throws MalformedURLException {
        super(request);
    }

    public void fireDefaultImpression(Bundle bundle) {
        // Add the other querystring.
        setURLParam("metr", String.valueOf(bundle.getInt("metr")));
        // init is always set to 1 first and only raised to 2 for repeat firings.
        setURLParam("init", "1");

        if (adInstance.slot.getType() == IConstants.SlotType.TEMPORAL) {
            setURLParam("ct", String.valueOf(bundle.getLong("ct")));
        }

        setURLParam("cn", "defaultImpression");

        // If this beacon has been fired already, we need to send init=2 instead.
        if (impressionSent) {
            setURLParam("init", "2");
        } else {
            // Only done on the first firing.
            setArgumentsInSW();
            // This is set on the ad instance only on the first firing and is never cleared here.
            adInstance.defaultImpressionSent = true;
        }

        // Fire the beacon.
        sendRequest();
        // Ensure that we will use init=2 if we see this again.
        impressionSent = true;

        // Reported on every firing, including repeats, after the request has been sent.
        adInstance.onEventSent("defaultImpression");
    }
}

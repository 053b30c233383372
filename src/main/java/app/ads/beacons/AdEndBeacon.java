package app.ads.beacons;

import android.os.Bundle;

import java.net.MalformedURLException;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.p_2;

/**
 * Fires the ad end beacon; repeated firings are sent with {@code init=2}.
 */
public class AdEndBeacon extends AssetLocationRewritingRequest {
    /**
     * Once true, every later firing sends init=2. This beacon never calls setArgumentsInSW.
     */
    public boolean adEndSent = false;

    public AdEndBeacon(p_2 request) throws MalformedURLException {
        super(request);
    }

    public void fireAdEnd(Bundle bundle) {
        // If the bundle has no metr, Bundle.getInt gives 0. Likewise, a missing ct gives 0 from
        // getLong.
        setURLParam("metr", String.valueOf(bundle.getInt("metr")));

        setURLParam("et", "i");

        // Do the init stuff again since this is a new beacon.
        setURLParam("init", "1");

        // Callback name.
        setURLParam("cn", "adEnd");

        // Temporal slots also send "ct".
        if (adInstance.slot.getType() == IConstants.SlotType.TEMPORAL) {
            setURLParam("ct", String.valueOf(bundle.getLong("ct")));
        }

        // If this beacon has been fired already, we need to send init=2 instead.
        if (adEndSent) {
            setURLParam("init", "2");
        }

        // Fire the beacon.
        sendRequest();
        // Ensure that we will use init=2 if we see this again.
        adEndSent = true;

        // Reported on every firing, including repeats, after the request has been sent.
        adInstance.onEventSent("adEnd");
    }
}

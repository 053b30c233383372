package app.ads.beacons;

import android.os.Bundle;

import java.net.MalformedURLException;

import tv.freewheel.ad.p_2;

/**
 * Fires a creative event beacon for the event id passed in the bundle.
 */
public class CreativeEventBeacon extends BeaconRequest {
    public boolean creativeEventSent = false;

    public CreativeEventBeacon(p_2 request) throws MalformedURLException {
        super(request);

        // Set once in the constructor, so et=i is kept for every firing.
        setURLParam("et", "i");

    }

    public void fireCreativeEvent(Bundle bundle) {
        // Bundle.getString returns null when the concreteEventId key is absent.
        setURLParam("creid", bundle.getString("concreteEventId"));
        sendRequest();
        // Unlike the other beacons, setArgumentsInSW runs after sendRequest, and only on the first
        // firing.
        if (!creativeEventSent) {
            setArgumentsInSW();
        }
        // Remember that this event has been sent.
        creativeEventSent = true;
    }
}

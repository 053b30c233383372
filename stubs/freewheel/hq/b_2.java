/*
 * Stand-in for the FreeWheel ad SDK (not served): the ad manager, which makes ad contexts for a
 * network.
 */
package hq;

import tv.freewheel.ad.interfaces.a_2;

public interface b_2 {
    /** Sets the network id. */
    void a(int networkId);

    /** A new ad context. */
    a_2 b();
}

/*
 * Stand-in for the FreeWheel ad SDK (not served): what the ad manager makes its ad contexts with;
 * an app may install its own (the manager's static field f).
 */
package ads;

import tv.freewheel.ad.interfaces.a_2;

public interface AdProvider {
    void setLogLevel(int logLevel);

    a_2 createAdContext();
}

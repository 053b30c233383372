/*
 * Stand-in for the FreeWheel ad SDK (not served): the ad context, as the ads component calls it.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

import ads.request.AdRequest;

public interface a_2 {
    /** Disposes of the context: its slots stop and its listeners go. */
    void a();

    IConstants b();

    void e(IConstants.ActivityState state);

    void w(IConstants.VideoState state);

    void K(Activity activity);

    /** The view that the ads are shown in. */
    void N(FrameLayout base);

    void l(String name, String value, IConstants.ParameterLevel level);

    void v(String eventType, hq.f_2 listener);

    /** Sends the request to the ad server; the answer comes as the d0() event. */
    void Q(AdRequest request, double timeoutSeconds);

    b_2 H(String slotCustomId);

    List<b_2> R(IConstants.TimePositionClass timePositionClass);
}

/*
 * Stand-in for the FreeWheel ad SDK (not served): the names behind IConstants.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

public class Constants implements IConstants {
    public String d0() { return "requestComplete"; }
    public String f0() { return "slotStarted"; }
    public String a0() { return "slotEnded"; }
    public String W() { return "adImpression"; }
    public String l() { return "adImpressionEnd"; }
    public String q() { return "adError"; }
    public String x() { return "adBufferingStart"; }
    public String s() { return "adBufferingEnd"; }
    public String K() { return "adResume"; }
    public String f() { return "adPause"; }
    public String I() { return "adClick"; }
    public String S() { return "success"; }
    public String m() { return "message"; }
    public String c() { return "slotCustomId"; }
    public String A() { return "adId"; }
    public String X() { return "defaultClick"; }
    public String T() { return "CLICK"; }
    public String H() { return "renderer.video.clickDetection"; }
    public String d() { return "preroll"; }
    public String e() { return "postroll"; }
    public String b() { return "midroll"; }
}

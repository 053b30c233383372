/*
 * Stand-in for the FreeWheel ad SDK (not served): its constants, as the ad context hands them out
 * (adContext.b()): the event types that it dispatches, the keys of their data, the ad units of the
 * temporal slots and a parameter name; with the constant types that the ad request model and the
 * ads component name.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    /** Event: the ad request is answered (data: S() "true"/"false", m() a message). */
    String d0();

    /** Events: a slot starts, ends; an ad's impression starts, ends (data: c() slot id, A() ad id). */
    String f0();

    String a0();

    String W();

    String l();

    /** Event: an ad failed. */
    String q();

    /** Events: an ad buffers, is buffered again. */
    String x();

    String s();

    /** Event: a paused ad resumed. */
    String K();

    /** Events: an ad paused, an ad was clicked. */
    String f();

    String I();

    /** Data keys: success, message, slot custom id, ad id. */
    String S();

    String m();

    String c();

    String A();

    /** The ad's click event, and the click event type of its callbacks. */
    String X();

    String T();

    /** Parameter: whether the renderer detects clicks itself. */
    String H();

    /** Ad units: preroll, postroll, midroll. */
    String d();

    String e();

    String b();

    enum CapabilityStatus {
    }

    enum IdType {
        CUSTOM
    }

    enum SlotType {
        TEMPORAL
    }

    enum SlotInitialAdOption {
    }

    enum VideoAssetAutoPlayType {
        ATTENDED
    }

    enum VideoAssetDurationType {
        EXACT
    }

    enum RequestMode {
        ON_DEMAND
    }

    enum TimePositionClass {
        PREROLL, MIDROLL, POSTROLL
    }

    enum VideoState {
        PLAYING, PAUSED, COMPLETED
    }

    enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED
    }

    enum ParameterLevel {
        GLOBAL
    }
}

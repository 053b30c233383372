/*
 * Stand-in for the FreeWheel ad SDK (not served): a callback of an ad, the URL that a beacon about
 * it is sent to.
 */
package tv.freewheel.ad;

public class p_2 {
    public final String url;
    public final e_2 adInstance;

    public p_2(String url, e_2 adInstance) {
        this.url = url;
        this.adInstance = adInstance;
    }
}

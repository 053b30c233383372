/*
 * Stand-in for the FreeWheel ad SDK (not served): the ad manager. Its ad contexts come from the
 * installed provider (field f), or are the SDK's own.
 */
package tv.freewheel.ad;

import android.content.Context;

import adcontext.AdContext;
import ads.AdProvider;
import logging.ExtensionLogger;
import tv.freewheel.ad.interfaces.a_2;

public class f_2 implements hq.b_2 {
    static AdProvider f;

    final Context context;
    int logLevel;
    int networkId;

    f_2(Context context, int logLevel) {
        this.context = context;
        this.logLevel = logLevel;
    }

    public static hq.b_2 c(Context context) {
        return new f_2(context, ExtensionLogger.logLevel());
    }

    @Override
    public void a(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public a_2 b() {
        a_2 made = f != null ? f.createAdContext() : null;
        AdContext adContext = made instanceof AdContext ? (AdContext) made : new AdContext(context, f);
        adContext.networkId = networkId;
        return adContext;
    }
}

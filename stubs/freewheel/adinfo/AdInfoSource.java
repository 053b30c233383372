/*
 * Stand-in for the FreeWheel ad SDK (not served): an app's own source of infos for the ad request.
 */
package adinfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ads.request.KeyValue;

public abstract class AdInfoSource {
    public abstract List<KeyValue> adInfos(Context context);

    /** The source's infos; none without a source. */
    public static List<KeyValue> collect(Context context, AdInfoSource source) {
        return source == null ? new ArrayList<KeyValue>() : source.adInfos(context);
    }
}

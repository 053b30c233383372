package ads.freewheel;

import android.content.Context;

/** Sizes as the ad server takes them: in density-independent pixels. */
public class DisplayUtil {
    public static int toDisplayValue(int pixels, Context context) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Stand-in for the FreeWheel ad SDK (not served): the view that an ad plays in, laid over the ads
 * component while the ad plays. The ads played here are heard; the view stays dark.
 */
package tq;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class d_2 extends View {
    public d_2(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}

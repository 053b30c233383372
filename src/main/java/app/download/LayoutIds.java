/*
 * Gives the download code the app's content layout resource id as a constant.
 */
package app.download;

import com.hallmarkchannel.awe.R;

public final class LayoutIds {

    public static final int layoutResource = R.layout.content;  // 2131558491

}

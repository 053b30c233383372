/*
 * Gives the download code the app's start and end notification icon drawable ids as constants.
 */
package app.download;

import com.hallmarkchannel.awe.R;

public final class NotificationIds {
    public static final int iconStart = R.drawable.notification_start;  // 2131231119
    public static final int iconEnd = R.drawable.notification_end;      // 2131231120
}

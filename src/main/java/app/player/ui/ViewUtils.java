package app.player.ui;

import android.widget.ImageButton;

import java.util.Locale;

/** Small helpers of the controls overlay. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Shows the drawable on the button; a missing button or id 0 changes nothing. */
    public static void setImage(ImageButton button, int drawableId) {
        if (button != null && drawableId != 0) {
            button.setImageResource(drawableId);
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on; 0 for negative times. */
    public static String formatTime(int seconds) {
        int time = Math.max(0, seconds);
        int hours = time / 3600, minutes = time / 60 % 60, secs = time % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}

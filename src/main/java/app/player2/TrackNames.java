package app.player2;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/**
 * The name of a track for a track list: its label, else its language, else its id.
 */
public final class TrackNames {

    private TrackNames() {
    }

    public static String getName(Format format) {
        if (format.label != null) {
            return format.label;
        }
        if (format.language != null && !format.language.equals("und")) {
            return new Locale(format.language).getDisplayLanguage();
        }
        return format.id != null ? format.id : "Unknown";
    }
}

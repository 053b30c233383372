/*
 * Stand-in for the player SDK's quality chooser, which is not served: it lists the stream's quality
 * levels (kbps) in a dialog and plays the one the user picks.
 */
package player.quality;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.player.VideoPlayerView;
import media.QualityLevel;

public class QualityManager {
    public final Context context;
    public VideoPlayerView player;
    public List<QualityLevel> qualityLevels = new ArrayList<>();
    public AlertDialog dialog;

    public QualityManager(Context context) {
        this.context = context;
    }

    public void setPlayer(VideoPlayerView player) {
        this.player = player;
    }

    public void setQualityLevels(List<QualityLevel> levels) {
        qualityLevels = levels == null ? new ArrayList<>() : new ArrayList<>(levels);
    }

    public void setQualityLevel(int index) {
        if (player != null) {
            player.setQualityLevel(index);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        String[] names = new String[qualityLevels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = qualityLevels.get(i).toString();
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(names, (d, which) -> setQualityLevel(which))
                .show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

package app.player.ui;

import java.util.List;

import ads.AdCuePoint;

/** A seek bar of the controls overlay that marks where the stream's ad breaks are. */
public interface CuePointSeekBar {
    void setCuePoints(List<AdCuePoint> cuePoints);
}

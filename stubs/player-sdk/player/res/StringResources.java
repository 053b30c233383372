/*
 * Stand-in for the player SDK's string table, which is not served: the texts of its controls
 * overlay, here the app's own strings.
 */
package player.res;

import com.hallmarkchannel.awe.R;

public final class StringResources {
    public static final int playDescription = R.string.player_play;
    public static final int pauseDescription = R.string.player_pause;
    public static final int volumeOnDescription = R.string.player_volume_on;
    public static final int volumeOffDescription = R.string.player_volume_off;
    public static final int mutedDescription = R.string.player_muted;
    public static final int unmutedDescription = R.string.player_unmuted;
    public static final int enterFullscreenDescription = R.string.player_fullscreen_enter;
    public static final int exitFullscreenDescription = R.string.player_fullscreen_exit;
    public static final int adStartedMessage = R.string.player_ad_started;
    public static final int adEndedMessage = R.string.player_ad_ended;

    private StringResources() {
    }
}

/*
 * Stand-in for the player SDK's icon table, which is not served: the drawables that its controls
 * overlay shows by default, here the app's own.
 */
package player.res;

import com.hallmarkchannel.awe.R;

public final class IconResources {
    public static final int play = R.drawable.ic_play;
    public static final int pause = R.drawable.ic_pause;
    public static final int loading = R.drawable.ic_loading;
    public static final int fullscreenEnter = R.drawable.ic_fullscreen_enter;
    public static final int fullscreenExit = R.drawable.ic_fullscreen_exit;

    private IconResources() {
    }
}

/*
 * Stand-in for the media analytics SDK's player plugin, which is not served and whose service
 * can't be had. Like the other analytics stand-ins it keeps what it is told (the player and the
 * configuration it was attached with) and sends nothing.
 */
package analytics;

import app.player.VideoPlayerView;

public final class MediaAnalytics {
    public static VideoPlayerView player;
    public static MediaAnalyticsConfig config;

    private MediaAnalytics() {
    }

    public static void attach(VideoPlayerView videoPlayer, MediaAnalyticsConfig trackerConfig) {
        player = videoPlayer;
        config = trackerConfig;
    }
}

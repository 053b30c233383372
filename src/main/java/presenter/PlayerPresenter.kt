package presenter

import controls.VideoPlayerControls
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/** What the player screen presents. */
object PlayerPresenter {
    /** The playback on screen: the player, its controls, the ads in it and the item it plays. */
    class Player(
        val videoPlayer: VideoPlayer,
        val controls: VideoPlayerControls?,
        val videoAds: List<VideoAds>,
        val currentMedia: ContentItem,
    )
}

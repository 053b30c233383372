package tv.accedo.one.app.playback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.playback.BaseVideoPlayerActivity
import app.playback.VideoPlayerArgs
import app.user.UserDataStore
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import dagger.hilt.android.internal.managers.ActivityComponentManager
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.model.ItemSearchParams

/**
 * The player screen: it plays the item of its intent in a VideoPlayerFragment, and enters
 * picture-in-picture when the user leaves it while playing.
 */
class VideoPlayerActivity : BaseVideoPlayerActivity() {
    lateinit var configRepository: ConfigRepository
    lateinit var userDataStore: UserDataStore

    val pictureInPictureWindow by lazy { PictureInPictureWindow(configRepository, this) }

    /** The glue's component is the app's playback component. */
    override fun createComponentManager() = object : ActivityComponentManager(this) {
        override fun createComponent(): Any = (application as OneApplication).graph.playbackComponent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        if (savedInstanceState == null) show(intent)
    }

    /** A new item (e.g. from the playback notification) replaces the one playing. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent)
    }

    private fun show(intent: Intent) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.player_fragment_container, VideoPlayerFragment().apply { arguments = intent.extras })
            .commit()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        pictureInPictureWindow.onUserLeaveHint()
    }

    companion object {
        fun createIntent(context: Context, videoId: String, itemType: String, searchParams: ItemSearchParams? = null): Intent =
            Intent(context, VideoPlayerActivity::class.java)
                .putExtras(VideoPlayerArgs(videoId, itemType, searchParams).toBundle())
    }
}

package tv.accedo.one.app.playback.features

import android.content.Context
import app.playback.resumePositionMillis
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.PlaybackDescriptor

/** Where the user stopped watching the item of a binding context: its "watched" progress. */
object PlaybackPositionProvider {
    class ResumePoint(val progressMillis: Long, val durationMillis: Long)

    /** Null without a progress or a known duration ("item.video.duration", in seconds). */
    fun find(context: Context, bindingContext: BindingContext, s3Config: S3Config): ResumePoint? {
        val watched = bindingContext.valueAt("watched") as? PlaybackDescriptor.Watched ?: return null
        val duration = (bindingContext.valueAt("item.video.duration") as? Number)?.toLong() ?: return null
        return ResumePoint(watched.resumePositionMillis(), duration * 1000)
    }
}

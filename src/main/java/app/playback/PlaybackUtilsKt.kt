/*
 * Helpers for the playback screen that bind a content card, map positions through the player's ad
 * data, work out resume positions, decide whether playback counts as complete, and build ad
 * metadata from a playback item. Position mapping always goes through the first StreamTimeline
 * found among the player's video ads. When there is none, values pass through unchanged. Saved
 * resume points run through clampResumePosition, which restarts playback from zero near the end.
 */
package app.playback

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ads.StreamTimeline
import app.ext.canResumePlayback
import app.ext.findParentalRating
import app.ext.getValueByKeyPath
import app.ext.resolveImageUrl
import presenter.PlayerPresenter.Player as PlaybackInfo
import billing.PlaybackItem
import tv.accedo.one.app.playback.features.PlaybackPositionProvider
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.plugins.interfaces.VideoAds

/**
 * Episodes, marked by the subtype TV_SHOW_EPISODE, show the show title instead of the item title.
 * The metadata view is made visible and filled only when both season and episode numbers exist.
 * Otherwise its visibility and text are left untouched.
 */
internal fun ContentItem.bindContentCard(
    titleTextView: TextView,
    imageView: ImageView,
    imageUrlPath: String,
    metadataTextView: TextView
) {
    val binding = BindingContextHolder.forContentItem(this)
    val isEpisode = dictionary["subtype"] == "TV_SHOW_EPISODE"
    titleTextView.text = if (isEpisode) tvShowTitle else title

    val seasonNumber = tvShowSeasonSeasonNumber
    val episodeNumber = this.episodeNumber
    if (seasonNumber != null && episodeNumber != null) {
        metadataTextView.visibility = View.VISIBLE
        metadataTextView.text = binding.translate(
            "bingeWatching.episode.metadata"
        )
    }

    // The image URL is resolved from imageUrlPath through the same binding context used for the
    // metadata text.
    val imageUrl = resolveImageUrl(binding, imageUrlPath)
    with(ResourceLoader) {
        imageView.load(imageUrl, null, true)
    }
}

/**
 * A null player gives 0. The mapped milliseconds are truncated to whole seconds, so 12,999 ms
 * becomes 12.
 */
internal fun PlaybackInfo?.applyAdStartOffsetSeconds(streamPositionMillis: Long): Int {
    this ?: return 0
    return (applyAdStartOffset(streamPositionMillis) / 1000).toInt()
}

/**
 * Same null and truncation rules as above, but the mapping goes the other way through
 * toStreamPosition.
 */
internal fun PlaybackInfo?.applyAdEndOffsetSeconds(contentPositionMillis: Long): Int {
    this ?: return 0
    return (applyAdEndOffset(contentPositionMillis) / 1000).toInt()
}

/**
 * Only the first StreamTimeline in videoAds is used. With no player, no video ads or no
 * StreamTimeline, the position is returned as given.
 */
private fun PlaybackInfo?.applyAdStartOffset(streamPositionMillis: Long): Long {
    val adBreaks = this
        ?.videoAds
        ?.filterIsInstance<StreamTimeline>()
    val firstBreak = adBreaks?.firstOrNull()
    return firstBreak?.toContentPosition(streamPositionMillis) ?: streamPositionMillis
}

private fun PlaybackInfo?.applyAdEndOffset(contentPositionMillis: Long): Long {
    val adBreaks = this
        ?.videoAds
        ?.filterIsInstance<StreamTimeline>()
    val firstBreak = adBreaks?.firstOrNull()
    return firstBreak?.toStreamPosition(contentPositionMillis) ?: contentPositionMillis
}

/**
 * Resume position of a watched item; zero once it has been finished.
 */
internal fun PlaybackDescriptor.Watched.resumePositionMillis(): Long {
    // Example: 95 seconds of unfinished progress gives 95,000 ms.
    return if (progress.finished) 0L else progress.seconds * 1000L
}

/**
 * Returns 0 when the context cannot resume playback or no saved point is found for the item.
 * Otherwise the saved progress is clamped against the saved duration.
 */
@SuppressLint("RestrictedApi")
internal fun resumePositionFor(
    context: Context,
    s3Config: S3Config,
    contentItemBinding: BindingContext,
): Long {
    if (!context.canResumePlayback()) {
        return 0L
    }
    val savedResumePoint = PlaybackPositionProvider.find(context, contentItemBinding, s3Config)
        ?: return 0L
    val progressMillis = savedResumePoint.progressMillis
    return clampResumePosition(
        durationMillis = savedResumePoint.durationMillis,
        progressMillis = progressMillis
    )
}

internal fun PlaybackInfo?.isPlaybackComplete(markers: PlaybackDescriptor.Markers?): Boolean {
    this ?: return false
    val videoDurationMillis = this.videoPlayer.duration.toLong()
    // A null player, or a reported duration of 1 ms or less, never counts as complete.
    if (videoDurationMillis <= 1) {
        return false
    }

    val currentPositionS = videoPlayer.currentPosition / 1000
    val outroStartS = markers?.fullyWatched
    val endS = if (markers != null && outroStartS != null) {
        // Use the fully watched marker if it's there
        outroStartS
    } else if (markers != null) {
        // Use the end marker otherwise
        markers.end
    } else {
        // Use the video length if there are no markers
        applyAdStartOffsetSeconds(videoDurationMillis)
    }

    // Take into account any ad breaks
    val adjustedEndS = applyAdEndOffsetSeconds(endS * 1000L)
    // Marker or duration seconds are mapped back through toStreamPosition before comparing with
    // the player position. Example: with no markers and no StreamTimeline, a 600,500 ms video
    // gives endS 600 and adjustedEndS 600, so playback is complete once the position reaches 600
    // s.
    val isNearEnd = currentPositionS >= adjustedEndS
    return isNearEnd
}

/**
 * A non-positive duration always gives 0. Progress of zero or less, or at least 99% of the
 * duration, also restarts from 0. Example: with a duration of 100,000 ms, progress 99,000 gives 0
 * while progress 50,000 gives 50,000.
 */
internal fun clampResumePosition(durationMillis: Long, progressMillis: Long): Long {
    if (durationMillis <= 0L) {
        return 0L
    }
    return if (progressMillis <= 0L || progressMillis >= durationMillis * 0.99) {
        0L
    } else {
        progressMillis
    }
}

/**
 * Values are read from the item's binding data by dotted key paths, split on dots into key lists.
 * Missing or wrongly typed values fall back to an empty list, 0 or an empty string. The given
 * progress is passed through unchanged.
 */
internal fun PlaybackItem.toVideoAdsItem(progress: Long): VideoAds.MediaMetadata {
    val binding = BindingContextHolder.forContentItem(resolveContentItem())

    val defaultParentalRatings = emptyList<Any?>()
    val parentalRatingsPath = if ("item.video.parentalRatings".contains("{{")) {
        binding.render("item.video.parentalRatings")
    } else {
        "item.video.parentalRatings"
    }
    val parentalRatings = binding.data.getValueByKeyPath(parentalRatingsPath.split("."))
        as? List<*> ?: defaultParentalRatings

    val item = resolveContentItem()
    val id = item.id
    val title = item.title ?: ""

    val durationPath = if ("item.video.duration".contains("{{")) {
        binding.render("item.video.duration")
    } else {
        "item.video.duration"
    }
    val duration = binding.data.getValueByKeyPath(durationPath.split(".")) as? Int ?: 0

    // The cast is unchecked, so entries are used as string maps. Only the second part of the pair
    // found by findParentalRating is kept.
    @Suppress("UNCHECKED_CAST")
    val parentalRating = (parentalRatings as List<Map<String, String>>).findParentalRating()?.second ?: ""

    val defaultGenres = emptyList<Any?>()
    val genresPath = if ("item.genres".contains("{{")) {
        binding.render("item.genres")
    } else {
        "item.genres"
    }
    val genres = binding.data.getValueByKeyPath(genresPath.split("."))
        as? List<*> ?: defaultGenres

    val advertisements = playbackInfo.advertisements
    return VideoAds.MediaMetadata(
        id = id,
        title = title,
        duration = duration,
        parentalRating = parentalRating,
        metadataTags = genres,
        progress = progress,
        content = item,
        advertisements = advertisements,
    )
}

/**
 * contentItemPlayed is used when it is non-null; otherwise contentItem is used.
 */
internal fun PlaybackItem.resolveContentItem(): ContentItem {
    return contentItemPlayed ?: contentItem
}

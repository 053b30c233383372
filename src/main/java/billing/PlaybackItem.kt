/*
 * Groups what playback of one item needs: descriptor info, markers, watched state, optional refs
 * and events, the content item and an optional played item.
 */
package billing

import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.Events
import tv.accedo.one.core.model.content.PlaybackDescriptor

data class PlaybackItem(
    val playbackInfo: PlaybackDescriptor.PlaybackInfo,
    val markers: PlaybackDescriptor.Markers,
    val watched: PlaybackDescriptor.Watched,
    val refs: PlaybackDescriptor.Refs?,
    val events: Events?,
    val contentItem: ContentItem,
    val contentItemPlayed: ContentItem?
)

package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/** A list of the user's items by id, such as favourites or watched progress. */
@Serializable
data class CompactResponse(val data: List<CompactItem> = emptyList()) {
    @Serializable
    data class CompactItem(val objectId: String = "", val watched: Watched = Watched()) {
        @Serializable
        data class Watched(val progress: PlaybackDescriptor.Watched.Progress = PlaybackDescriptor.Watched.Progress())
    }
}

/*
 * Manages audio and subtitle tracks for a VideoPlayer: it builds labelled track lists, saves the
 * user's choices through TrackSelector and reapplies them when playback becomes ready. Assigning
 * player either restores at once, if it is already playing, or registers playerListener, whose
 * ready events schedule a debounced restore on the main looper. restoreTracks reads the saved
 * selections, matches them against the track lists cached by getTracks in tracksByType, and
 * applies the matches through selectTrack, which also persists them. Type 1 is audio and 3 is
 * text, and text lists gain a leading "Off" entry.
 */
package tv.accedo.one.playercontrols.one

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import app.binding.bindingContextOf
import app.ext.matchesLocaleTag
import tracks.TrackSelector
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import logging.AppLogger
import java.util.Locale

class TrackManager(context: Context) {
    // Retain ability to tweak some controls properties
    var controlsProperties = OnePlayerControlsProperties()

    /**
     * Translated once at construction; the second argument is the fallback text for the key.
     */
    private val offLabel = BindingContextHolder.translate("player.cc.off", "Off")
    private val unknownLabel = BindingContextHolder.translate("player.cc.unknown", "Unknown")

    // Subtitle "Off" entry: index -1, text track type (3)
    private val defaultTrack by lazy {
        VideoPlayer.TrackFormat(-1, "internal/off", 3, "EN", offLabel)
    }

    var player: VideoPlayer? = null
        set(value) {
            // The listener is detached from the previous player first, so a replaced player can no
            // longer schedule restores on this manager.
            field?.removeListener(playerListener)
            field = value
            if (field?.isPlaying == true) {
                restoreTracks()
            } else {
                field?.addListener(playerListener)
            }
        }

    /**
     * Cache of labelled track lists keyed by track type; getTracks writes it and restoreTracks
     * reads it inside Dispatchers.Main, and selectTrack looks up the chosen track here to persist
     * it.
     */
    private var tracksByType = SparseArray<List<VideoPlayer.TrackFormat>>()

    private var trackSelector: TrackSelector = TrackSelector(context)

    // Restores are posted on the main looper so that repeated ready events collapse into one.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * After one restore the listener is removed, so later ready events on the same player do not
     * reapply saved tracks over the user's live choices.
     */
    private var restoreRunnable: Runnable = Runnable {
        AppLogger.info("Player is ready, finding preferred tracks to restore if it's possible.")
        restoreTracks()
        player?.view?.post { player?.removeListener(playerListener) }
    }

    private val playerListener = object : VideoPlayer.Listener {
        override fun onDrmSessionExpired(contentItem: ContentItem, sourceIndex: Int) {
            super.onDrmSessionExpired(contentItem, sourceIndex)
        }

        override fun onId3DataReceived(id3Data: String) {
            super.onId3DataReceived(id3Data)
        }

        override fun onPlayerError(error: Exception) {
            super.onPlayerError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Ready state (3) with audio (1) or text (3) tracks: debounce the restore by 200 ms
            if (playWhenReady && playbackState == 3) {
                if (hasTrackType(1) || hasTrackType(3)) {
                    // Cancelling the pending runnable before reposting means ready events 50 ms
                    // apart produce a single restore, run 200 ms after the last one.
                    handler.removeCallbacks(restoreRunnable)
                    handler.postDelayed(restoreRunnable, 200L)
                }
            }
        }
    }

    /**
     * Tries, in order: exact id, displayText ignoring case, language ignoring case, then the
     * language's display name in the default locale. For example, the saved values ("index/2",
     * "de", "German") skip the id step and take the first track labelled "german" in any case.
     * Returns null if all three saved values are empty or the list is empty.
     */
    private fun findMatchingTrack(
        id: String,
        language: String,
        displayText: String,
        tracks: List<VideoPlayer.TrackFormat>
    ): VideoPlayer.TrackFormat? {
        AppLogger.info("Track count: ${tracks.size}, finding good match for: $id, $language, $displayText")

        if (id.isEmpty() && language.isEmpty() && displayText.isEmpty()) return null

        if (tracks.isEmpty()) return null

        var trackToSelect: VideoPlayer.TrackFormat? = null

        // ids with an "index/" prefix are index fallbacks and are not matched by id
        if (!id.startsWith("index/")) {
            trackToSelect = tracks.firstOrNull { it.id == id }
        }
        if (trackToSelect == null) {
            trackToSelect = tracks.firstOrNull { it.displayText.equals(displayText, ignoreCase = true) }
        }
        if (trackToSelect == null) {
            // The identity check keeps the "Off" entry, whose language is "EN", from matching an
            // English preference.
            trackToSelect = tracks.firstOrNull { it !== defaultTrack && it.language.equals(language, ignoreCase = true) }
        }
        if (trackToSelect == null) {
            // Builds a Locale from the raw language code, so "fr" gives "French" when the default
            // locale is English.
            val languageDisplayName = Locale(language).displayLanguage
            trackToSelect = tracks.firstOrNull { it.displayText == languageDisplayName }
        }

        AppLogger.info("Candidate track to select: $trackToSelect")

        return trackToSelect
    }

    fun getSelectedTrackIndex(trackType: Int): Int {
        // The result is a position in the list returned by getTracks rather than the raw player
        // index.
        val baseInd = when (trackType) {
            // audio
            1 -> {
                player?.getSelectedTrack(1) ?: 0
            }

            // text
            3 -> {
                // always take in account "Off" track
                (player?.getSelectedTrack(3) ?: -1) + 1
            }

            else -> {
                player?.getSelectedTrack(trackType) ?: -1
            }
        }

        return baseInd
    }

    /**
     * Returns the full list of tracks of the given type, labelled for display.
     * Runs on the main dispatcher.
     */
    suspend fun getTracks(trackType: Int): List<VideoPlayer.TrackFormat> {
        // Each label is written back onto the track's displayText, so later matching and
        // persisting use the display label and not the raw player text.
        return withContext(Dispatchers.Main) {
            var tracks = player?.getTracks(trackType) ?: emptyList()

            // Compute the label from the configured binding format off the main thread
            tracks.forEach { track ->
                val trackDisplay = withContext(Dispatchers.Default) {
                    // A blank format, or a format that renders blank, falls through to
                    // getTrackLabel.
                    if (controlsProperties.trackLabelFormat.isNotBlank()) {
                        BindingContextHolder.load(bindingContextOf("track", track))
                            .render(controlsProperties.trackLabelFormat)
                    } else {
                        ""
                    }
                }.ifBlank {
                    getTrackLabel(track)
                }
                track.displayText = trackDisplay
            }

            // "Off" is added only when real text tracks exist, so an empty subtitle list stays
            // empty and still triggers a refetch in restoreTracks.
            if (tracks.isNotEmpty() && trackType == 3) {
                // Add an "Off" option at the top of the subtitle list
                val mTracks = tracks.toMutableList()
                mTracks.add(0, defaultTrack)
                tracks = mTracks.toList()
            }

            // Each call replaces the cached list for this type.
            tracksByType.put(trackType, tracks)

            tracks
        }
    }

    private fun hasTrackType(trackType: Int): Boolean {
        return (player?.getTrackCount(trackType) ?: 0) > 0
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun restoreTracks() = GlobalScope.launch(Dispatchers.Default) {
        // Each saved selection destructures into id, language and display text, the same three
        // values setAudioTrack and setSubtitleTrack store.
        val (savedSubtitleTrackId, savedSubtitleTrackLanguage, savedSubtitleTrackDisplayTextLanguage) = trackSelector.subtitleSelection()

        val (savedAudioTrackId, savedAudioTrackLanguage, savedAudioTrackDisplayTextLanguage) = trackSelector.audioSelection()

        // A non-empty cached list is reused; otherwise getTracks fetches, labels and caches a
        // fresh one.
        val allSubtitleTracks = withContext(Dispatchers.Main) { tracksByType.get(3)?.takeIf { it.isNotEmpty() } } ?: getTracks(3)
        val allAudioTracks = withContext(Dispatchers.Main) { tracksByType.get(1)?.takeIf { it.isNotEmpty() } } ?: getTracks(1)

        val subtitleTrackToSelect = findMatchingTrack(
            savedSubtitleTrackId,
            savedSubtitleTrackLanguage,
            savedSubtitleTrackDisplayTextLanguage,
            allSubtitleTracks
        )
        val audioTrackToSelect = findMatchingTrack(
            savedAudioTrackId,
            savedAudioTrackLanguage,
            savedAudioTrackDisplayTextLanguage,
            allAudioTracks
        )

        // Apply the selection on the main thread
        withContext(Dispatchers.Main) {
            // Subtitles are applied before audio, and both apply calls run on the main thread.
            subtitleTrackToSelect?.let { selectTrack(3, it.index) }
            audioTrackToSelect?.let { selectTrack(1, it.index) }
        }
    }

    /**
     * The player is updated first, and the choice is then persisted from the cached entry with the
     * same index. With no cached list for the type, nothing matches and the saved choice is
     * cleared.
     */
    fun selectTrack(trackType: Int, trackIndex: Int) {
        player?.setSelectedTrack(trackType, trackIndex)

        val selectedTrack = tracksByType.get(trackType)?.firstOrNull {
            it.index == trackIndex
        }

        AppLogger.info("Selected track: $selectedTrack")

        when (trackType) {
            // audio
            1 -> {
                // This is true only when a cached track was found and its id is non-null;
                // otherwise the saved audio choice is removed.
                if (null != selectedTrack?.id) {
                    trackSelector.setAudioTrack(
                        selectedTrack.id,
                        selectedTrack.language,
                        selectedTrack.displayText
                    )
                } else {
                    trackSelector.clearAudioTrack(
                    )
                }
            }

            // text
            3 -> {
                // The "Off" entry, which has index -1, and an unmatched index both clear the saved
                // subtitle instead of storing one.
                if (null == selectedTrack || selectedTrack.id == "internal/off") {
                    // 'off' track
                    trackSelector.clearSubtitleTrack(
                    )
                } else {
                    trackSelector.setSubtitleTrack(
                        selectedTrack.id,
                        selectedTrack.language,
                        selectedTrack.displayText
                    )
                }
            }
        }

    }

    /**
     * Takes the first usable source: a locale-tag label turned into a language name, another
     * non-blank label as is, the language tag's name, or the unknown label. For example, label
     * "en" on a CEA-608 text track gives "English (CC)" in an English default locale.
     */
    private fun getTrackLabel(track: VideoPlayer.TrackFormat): String {
        var displayLanguage = if (track.label.matchesLocaleTag()) {
            // normalize: 'en' -> 'English'
            Locale.forLanguageTag(track.label).displayLanguage
        } else if (track.label.isNotBlank()) {
            track.label
        } else if (track.language.isNotEmpty()) {
            Locale.forLanguageTag(track.language).displayLanguage
        } else {
            unknownLabel
        }
        if (displayLanguage.isBlank()) {
            // Locale lookups can return an empty name for tags they don't recognise, so a blank
            // result falls back to the unknown label.
            displayLanguage = unknownLabel
        }

        // Closed captions on text tracks get a "(CC)" suffix
        val captionSuffix = if (track.trackType == 3 &&
            (track.mimeType == "application/cea-608" || track.externalSubtitle?.kind == "CLOSED_CAPTION")
        ) {
            "(CC)"
        } else {
            ""
        }

        // trim drops the trailing space left when there is no caption suffix.
        return "$displayLanguage $captionSuffix".trim()
    }

    companion object
}

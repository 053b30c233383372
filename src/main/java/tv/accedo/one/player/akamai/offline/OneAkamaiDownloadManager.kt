/*
 * Runs offline downloads on ExoPlayer's download manager and maps its state onto the app's
 * download records. The base class keeps each item's metadata, and this class links each record to
 * a stored copy by the stream URL. Starting a download and fetching a licence both go through the
 * shared DownloadTracker, one at a time behind a mutex, with its callbacks turned into suspending
 * results. Pause, resume, delete and clear are sent to AmpDownloadService. Each change the tracker
 * reports republishes the list. The companion's downloadRequestProvider and DownloadManagerHolder
 * make the manager and the stored requests available to the player.
 */
package tv.accedo.one.player.akamai.offline

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.download.DownloadManagerHolder
import app.download.DownloadManagerProvider
import app.download.DownloadRequestProvider
import app.download.DownloadTracker
import app.ext.isDownloadExpired
import app.player2.PlayerFactories
import app.user.PreferencesDataStore
import billing.ContentRepository
import billing.PlaybackRepository
import callbacks.DownloadCallback
import callbacks.LicenseCallback
import com.akamai.amp.downloader.AmpDownloadService
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.io.IOException
import java.util.concurrent.Executors
import javax.inject.Provider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLogger
import model.AdBreakInfo
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.plugins.bases.DownloadManagerBase
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState
import tv.accedo.one.core.plugins.interfaces.DownloadManager.OneDownload

/**
 * The offline downloads plugin on the player's engine: ExoPlayer's download manager, run by
 * AmpDownloadService, stores each download's stream in the download cache, and the player reads
 * the stored copies through this class as its DownloadRequestProvider.
 */
class OneAkamaiDownloadManager(
    context: Context,
    offlineConfig: OfflineConfig,
    contentRepository: ContentRepository,
    playbackRepository: PlaybackRepository,
    preferencesDataStore: PreferencesDataStore,
    networkTimeProvider: Provider<Long>,
) : DownloadManagerBase(context, offlineConfig, contentRepository, playbackRepository, preferencesDataStore, networkTimeProvider),
    DownloadRequestProvider {

    /**
     * Supplies the database and the download cache to the manager, and to the data source factory
     * that playback of stored copies uses.
     */
    private val downloadManagerProvider = DownloadManagerProvider(context)
    private val httpDataSourceFactory = DefaultHttpDataSource.Factory()
    /**
     * The two-thread pool is the executor the manager runs its downloads on.
     */
    private val exoDownloadManager = com.google.android.exoplayer2.offline.DownloadManager(
        context,
        downloadManagerProvider.getDatabaseProvider(),
        downloadManagerProvider.getDownloadCache(),
        httpDataSourceFactory,
        Executors.newFixedThreadPool(2),
    )
    /**
     * The tracker's downloads map, keyed by stream URI, is where stateOf and the progress values
     * come from.
     */
    private val tracker = DownloadTracker(context, httpDataSourceFactory, exoDownloadManager)
    /** The tracker prepares one download at a time: it keeps one download helper. */
    private val trackerLock = Mutex()

    init {
        // Both hooks are set at construction, so the player can find stored copies as soon as this
        // plugin exists.
        DownloadManagerHolder.downloadManager = exoDownloadManager
        downloadRequestProvider = this
        // Each change of a stored copy is published, without writing the metadata again.
        tracker.addListener { GlobalScope.launch { syncDownloads(writeToDisk = false) } }
        // The stored downloads are shown once loaded.
        GlobalScope.launch {
            // Waits for the base class's loading job, so the first published list is built from
            // the stored metadata.
            loading.join()
            syncDownloads(writeToDisk = false)
        }
    }

    override suspend fun List<OneDownload.Metadata>.toOneDownloads(): List<OneDownload> {
        // The time is read once, so every item in one call is checked for expiry against the same
        // moment.
        val now = networkTimeProvider.get()
        return map { metadata ->
            val download = tracker.downloads[Uri.parse(metadata.stream.url)]
            // Progress is -1 when no stored copy matches the stream URL yet.
            OneDownload(metadata, stateOf(metadata, download, now), download?.percentDownloaded ?: -1f)
        }
    }

    /**
     * The checks run in order. The failed flag wins over anything the tracker reports, and
     * metadata without a stream URL counts as initializing. A completed copy whose descriptor has
     * expired is EXPIRED. ExoPlayer states not listed here, such as queued, removing or
     * restarting, show as QUEUED.
     */
    private fun stateOf(metadata: OneDownload.Metadata, download: Download?, now: Long): DownloadState = when {
        metadata.failed -> DownloadState.FAILED
        // Bare metadata: the descriptor is still being fetched.
        metadata.stream.url.isBlank() -> DownloadState.INITIALIZING
        download == null -> DownloadState.QUEUED
        download.state == Download.STATE_COMPLETED ->
            if (metadata.descriptor.isDownloadExpired(now)) DownloadState.EXPIRED else DownloadState.DOWNLOADED
        download.state == Download.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
        download.state == Download.STATE_STOPPED -> DownloadState.PAUSED
        download.state == Download.STATE_FAILED -> DownloadState.FAILED
        else -> DownloadState.QUEUED
    }

    /**
     * Holds the lock until the tracker has answered, so only one preparation uses the tracker's
     * helper at a time. The result is true once the request has been sent.
     */
    override suspend fun startDownload(metadata: OneDownload.Metadata): Boolean = trackerLock.withLock { prepareDownload(metadata) }

    /**
     * Suspends until the tracker calls back, on ready, track selection or error.
     */
    private suspend fun prepareDownload(metadata: OneDownload.Metadata): Boolean = suspendCoroutine { continuation ->
        tracker.startDownload(metadata.toAdBreakInfo(), metadata.toMediaItem(), DefaultRenderersFactory(context),
            object : DownloadCallback {
                override fun onDownloadReady(adBreakInfo: AdBreakInfo) {
                    // The request is sent before the coroutine resumes, so a true result means the
                    // download is already queued.
                    tracker.sendDownloadRequest(tracker.buildDownloadRequest(adBreakInfo))
                    continuation.resume(true)
                }

                // The helper has already selected tracks by its default parameters.
                override fun onTrackSelection(
                    adBreakInfo: AdBreakInfo,
                    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
                    trackSelectorParameters: DefaultTrackSelector.Parameters,
                ) = onDownloadReady(adBreakInfo)

                override fun onError(exception: IOException) {
                    AppLogger.warn(exception, "Download of ${metadata.contentItem.id} failed to start.")
                    // A failed start is logged and returned as false.
                    continuation.resume(false)
                }
            })
    }

    /**
     * The renewed descriptor carries the new validity. A protected stream fetches a new offline
     * licence; a stored clear stream needs nothing more, and a missing one is downloaded again.
     */
    override suspend fun renewDownload(metadata: OneDownload.Metadata): Boolean {
        if (metadata.stream.drms.isEmpty()) {
            // For example, a clear stream that is still in the cache returns true without
            // downloading anything; if it is gone, it is downloaded again.
            return tracker.getDownloadRequest(Uri.parse(metadata.stream.url)) != null || startDownload(metadata)
        }
        // Goes under the same lock as startDownload because the tracker keeps only one helper.
        return trackerLock.withLock { fetchLicense(metadata) }
    }

    private suspend fun fetchLicense(metadata: OneDownload.Metadata): Boolean {
        return suspendCoroutine { continuation ->
            tracker.startKeyDownload(metadata.toAdBreakInfo(), metadata.toMediaItem(), DefaultRenderersFactory(context),
                object : LicenseCallback {
                    // Success is reported as soon as the licence arrives; this method does not
                    // keep the key set id.
                    override fun onLicenseFetched(adBreakInfo: AdBreakInfo, helper: DownloadHelper, offlineKeySetId: ByteArray) =
                        continuation.resume(true)

                    override fun onError(exception: IOException) = continuation.resume(false)
                })
        }
    }

    /**
     * A nonzero stop reason makes ExoPlayer stop the download (STATE_STOPPED), which stateOf shows
     * as PAUSED.
     */
    override fun pauseDownload(itemId: String) = setStopReason(itemId, STOP_REASON_PAUSED)

    /**
     * STOP_REASON_NONE clears the stop reason, so the download can run again.
     */
    override fun resumeDownload(itemId: String) = setStopReason(itemId, Download.STOP_REASON_NONE)

    private fun setStopReason(itemId: String, stopReason: Int) {
        GlobalScope.launch {
            // Runs in the background; nothing happens when the item has no metadata or its stream
            // has no stored request.
            val stream = getDownload(itemId).value?.metadata?.stream ?: return@launch
            tracker.getDownloadRequest(Uri.parse(stream.url))?.let {
                // The request's id is what the service knows the download by.
                DownloadService.sendSetStopReason(context, AmpDownloadService::class.java, it.id, stopReason, false)
            }
        }
    }

    /** The stored copy goes with its metadata. */
    override suspend fun deleteDownload(itemId: String) {
        // The stored copy is removed first, because the stream URL is found through metadata that
        // super.deleteDownload then deletes.
        getDownload(itemId).value?.metadata?.stream?.let { tracker.removeDownload(Uri.parse(it.url)) }
        super.deleteDownload(itemId)
    }

    override suspend fun clear() {
        // The service removes every stored copy, then the base class clears the metadata.
        DownloadService.sendRemoveAllDownloads(context, AmpDownloadService::class.java, false)
        super.clear()
    }

    /** Downloads follow the playback-over-cellular setting: without it, they wait for an unmetered network. */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key != KEY_PLAY_OVER_CELLULAR) return
        // If the value or the preferences object is missing, playback over cellular counts as
        // allowed.
        val overCellular = sharedPreferences?.getBoolean(KEY_PLAY_OVER_CELLULAR, true) ?: true
        // For example, with the setting off, downloads wait for NETWORK_UNMETERED, such as Wi-Fi.
        val requirements = Requirements(if (overCellular) Requirements.NETWORK else Requirements.NETWORK_UNMETERED)
        DownloadService.sendSetRequirements(context, AmpDownloadService::class.java, requirements, false)
    }

    /**
     * Builds the data source factory for playback from downloadManagerProvider, which also
     * supplies the download cache.
     */
    override fun getDataSourceFactory(): DataSource.Factory =
        PlayerFactories.buildDataSourceFactory(context, downloadManagerProvider)

    override fun getDownloadRequest(uri: Uri): DownloadRequest? = tracker.getDownloadRequest(uri)

    /**
     * The stream URL identifies the download, which is the same key that toOneDownloads and
     * getDownloadRequest look up.
     */
    private fun OneDownload.Metadata.toAdBreakInfo() = AdBreakInfo(stream.url, null).apply {
        title = contentItem.title
        // The download keeps the item's title, which its notifications show.
        data = contentItem.title
    }

    private fun OneDownload.Metadata.toMediaItem(): MediaItem {
        // Only the first Widevine entry's licence URL is used; if there is none, or it is blank,
        // the item is built without DRM.
        val licenseUrl = stream.drms.firstOrNull { it.type == "WIDEVINE" }?.licenseUrl
        return MediaItem.Builder().setUri(stream.url).apply {
            if (!licenseUrl.isNullOrBlank()) setDrmUuid(C.WIDEVINE_UUID).setDrmLicenseUri(licenseUrl)
        }.build()
    }

    companion object {
        /**
         * Any nonzero value marks a stopped download; the service does not read this particular
         * number.
         */
        private const val STOP_REASON_PAUSED = 1
        private const val KEY_PLAY_OVER_CELLULAR = "play_over_cellular"

        /** The player reads downloaded streams through this, once the plugin exists. */
        var downloadRequestProvider: DownloadRequestProvider? = null
    }
}

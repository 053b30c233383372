/*
 * Keeps a persisted list of download metadata and publishes it through LiveData, while subclasses
 * supply the actual download engine and the mapping to OneDownload states. On construction a
 * background coroutine loads the stored list from secure file storage and then registers for
 * shared preference changes. Later changes to the list are followed by syncDownloads, which saves
 * it under a mutex and republishes the whole list plus each per-item LiveData on the main thread.
 * download() runs a staged pipeline of placeholder entry, artwork, optional TV show lookup,
 * download descriptor, stream choice and sidecar subtitles, then hands off to startDownload or
 * renewDownload, restoring or failing the placeholder when a stage fails.
 */
package tv.accedo.one.core.plugins.bases

import javax.inject.Provider
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.binding.createBindingContext
import app.user.PreferencesDataStore
import secure.storage.DataStorage
import secure.storage.SecureFileStorage
import app.ext.pickDownloadStream
import app.ext.resolveImageUrl
import app.ext.trackJob
import network.ApiResponse
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import billing.ContentRepository
import billing.PlaybackRepository
import tv.accedo.one.core.databinding.BindingContext.Companion.valueAt as valueAtPath
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState
import tv.accedo.one.core.plugins.interfaces.DownloadManager.ErrorEvent
import tv.accedo.one.core.plugins.interfaces.DownloadManager.OneDownload
import logging.AppLogger

/**
 * Subclasses implement toOneDownloads, startDownload, renewDownload, pauseDownload and
 * resumeDownload; the base class owns the metadata list, its storage and its LiveData publishing.
 */
abstract class DownloadManagerBase(
    val context: Context,
    val offlineConfig: OfflineConfig,
    val contentRepository: ContentRepository,
    val playbackRepository: PlaybackRepository,
    val preferencesDataStore: PreferencesDataStore,
    val networkTimeProvider: Provider<Long>
) : DownloadManager, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Held only inside syncDownloads, so one save-and-publish finishes before the next one starts.
     */
    private val mutex = Mutex()

    private val secureFileStorage = SecureFileStorage(context, "offlineMode")
    /**
     * Read and changed from several coroutines; a CopyOnWriteArrayList gives each iteration a
     * snapshot, so find, any and toOneDownloads never see a half-made change.
     */
    private val metadatas = CopyOnWriteArrayList<OneDownload.Metadata>()

    val downloads = MutableLiveData<List<OneDownload>>(listOf())
    /**
     * One LiveData per item id asked for through getDownload; entries are never removed here, and
     * syncDownloads sets null on those whose item is gone.
     */
    val downloadsById = mutableMapOf<String, MutableLiveData<OneDownload?>>()
    val mutableLatestErrorEvent = MutableLiveData<ErrorEvent>()

    /** The loading of the stored downloads, which a subclass publishes once it is ready. */
    val loading: Job

    init {
        // Runs on GlobalScope, so the load outlives any caller; the Job is kept so others can wait
        // for it.
        loading = GlobalScope.launch {
            try {
                // Loaded entries are added without a sync, so the failed flag on blank-url entries
                // reaches disk only with the next syncDownloads call.
                metadatas.addAll(
                    secureFileStorage.load<ArrayList<OneDownload.Metadata>>(
                        DOWNLOADS_KEY,
                        typeOf<ArrayList<OneDownload.Metadata>>()
                    ).orEmpty().map {
                        // Stored downloads without a stream url can't be played, mark them as failed
                        if (it.stream.url.isBlank()) it.copy(failed = true) else it
                    }
                )
            } catch (e: DataStorage.StorageException) {
                // A storage failure is logged and leaves the list empty; the listener is still
                // registered below.
                AppLogger.error(e)
            }
            preferencesDataStore.sharedPreferences.registerOnSharedPreferenceChangeListener(this@DownloadManagerBase)
        }
    }

    override suspend fun clear() {
        metadatas.forEach {
            ResourceLoader.deleteResource(it.contentItem.id)
            // The show-level image is keyed by itemRef's id when present, otherwise by the item's
            // tvShowId.
            val imageUrl = it.itemRef?.id ?: it.contentItem.tvShowId
            imageUrl?.let { ResourceLoader.deleteResource(it) }
        }
        metadatas.clear()
        // Saves the now empty list and pushes empty or null values to every observer.
        syncDownloads()
    }

    override suspend fun deleteDownload(itemId: String) {
        AppLogger.debug("deleteDownload($itemId)")
        // Unknown ids return quietly, with no sync and no resource deletion.
        val metaToBeRemoved = metadatas.find { it.contentItem.id == itemId } ?: return
        metadatas.remove(metaToBeRemoved)
        // Synced before the cached image is deleted, so observers drop the entry first.
        syncDownloads()
        ResourceLoader.deleteResource(metaToBeRemoved.contentItem.id)
        // Show artwork stays while any other entry shares the same tvShowId; an item with no
        // tvShowId always matches another entry without one and returns here, which is harmless
        // because there is nothing to delete.
        if (metadatas.any { it.contentItem.tvShowId == metaToBeRemoved.contentItem.tvShowId }) return
        metaToBeRemoved.contentItem.tvShowId?.let { ResourceLoader.deleteResource(it) }
    }

    /**
     * Reuses an existing LiveData so earlier observers keep getting updates; LiveData.setValue
     * must run on the main thread, as it does when download() calls this.
     */
    override suspend fun getDownload(itemId: String): LiveData<OneDownload?> {
        val downloadLiveData = downloadsById[itemId] ?: MutableLiveData()
        downloadLiveData.setValue(metadatas.toOneDownloads().find { it.metadata.contentItem.id == itemId })
        downloadsById[itemId] = downloadLiveData
        return downloadLiveData
    }

    override suspend fun getDownloads(): LiveData<List<OneDownload>> {
        downloads.setValue(metadatas.toOneDownloads())
        return downloads
    }

    /**
     * False for unknown ids and for every state the subclass reports other than DOWNLOADED.
     */
    override suspend fun isDownloaded(itemId: String): Boolean {
        return metadatas.toOneDownloads()
            .find { it.metadata.contentItem.id == itemId }
            ?.state == DownloadState.DOWNLOADED
    }

    private suspend fun markAsFailed(list: MutableList<OneDownload.Metadata>, itemToMarkFailed: OneDownload.Metadata) {
        replace(list, itemToMarkFailed, itemToMarkFailed.copy(failed = true))
    }

    /**
     * Keeps the replaced entry's position: for [A, B, C] replacing B with B2 finds index 1,
     * removes B and inserts B2 at 1, giving [A, B2, C]. A null or absent itemToReplace makes
     * indexOf return -1, so the new entry is appended. Matching uses equals, so the first equal
     * entry is the one affected.
     */
    private suspend fun replace(
        list: MutableList<OneDownload.Metadata>,
        itemToReplace: OneDownload.Metadata?,
        itemToReplaceWith: OneDownload.Metadata
    ) {
        val indexToReplaceWith = list.indexOf(itemToReplace)
        list.remove(itemToReplace)
        if (indexToReplaceWith >= 0) {
            list.add(indexToReplaceWith, itemToReplaceWith)
        } else {
            list.add(itemToReplaceWith)
        }
        syncDownloads()
    }

    override fun download(contentItem: ContentItem) {
        trackJob(
            GlobalScope.launch(Dispatchers.Main) {

                val oneDownload = getDownload(contentItem.id)
                val downloadState = oneDownload.value?.state
                // An item already in progress is left alone, so repeated taps start nothing new.
                if (
                    downloadState == DownloadState.INITIALIZING ||
                    downloadState == DownloadState.QUEUED ||
                    downloadState == DownloadState.DOWNLOADING ||
                    downloadState == DownloadState.PAUSED
                ) {
                    return@launch
                }
                // DOWNLOADED or EXPIRED items are renewed instead of started afresh; a missing or
                // failed entry takes the start path.
                val isRenewal = listOf(DownloadState.DOWNLOADED, DownloadState.EXPIRED).contains(downloadState)

                // Save initial download metadata such that there is some loading state
                var downloadMetadata = metadatas.find { it.contentItem.id == contentItem.id }
                // Kept so a failed renewal can put the still-usable entry back.
                val previousMetadata = downloadMetadata
                // Placeholder holding only the content item, which observers see while the later
                // stages run.
                val initialMetadata = OneDownload.Metadata(contentItem)
                // A renewal that fails puts the previous entry back; otherwise the placeholder is marked failed.
                suspend fun restoreOrMarkFailed() {
                    // Deleted meanwhile: nothing is put back.
                    if (!metadatas.contains(initialMetadata)) return
                    if (isRenewal && previousMetadata != null) {
                        replace(metadatas, initialMetadata, previousMetadata)
                    } else {
                        markAsFailed(metadatas, initialMetadata)
                    }
                }
                // With no existing entry downloadMetadata is null, so the placeholder is appended
                // at the end of the list.
                replace(metadatas, downloadMetadata, initialMetadata)

                // Caches the item's artwork under its id, the same key that clear and
                // deleteDownload delete.
                ResourceLoader.fetchResource(
                    contentItem.id,
                    resolveImageUrl(createBindingContext(contentItem), offlineConfig.properties.itemImage)
                )

                // If this item belongs to TV Show. Then fetch the tv show metadata.
                val tvShow = contentItem
                    .takeIf { it.subtype == "TV_SHOW_EPISODE" }
                    ?.let { episode ->
                        val bindingContext = createBindingContext(episode)
                        val tvShowPath = if ("item.refs.tvShow".contains("{{")) {
                            bindingContext.resolve("item.refs.tvShow")
                        } else {
                            "item.refs.tvShow"
                        }
                        // The path splits into item, refs and tvShow; a missing or non-string
                        // value becomes an empty id that is still requested.
                        val tvShowId = valueAtPath(bindingContext.data, tvShowPath.split(".")) as? String ?: ""
                        // Network calls run on IO, while the rest of this coroutine stays on Main
                        // for the LiveData writes.
                        when (val response = withContext(Dispatchers.IO) {
                            contentRepository.getItem(tvShowId)
                        }) {
                            is ApiResponse.Success -> response.data
                            is ApiResponse.Error -> {
                                // initialMetadata is the value put into the list earlier, so
                                // equality finds that same entry, which is marked failed in place
                                // or, on a renewal, swapped back for the previous entry.
                                restoreOrMarkFailed()
                                postError(contentItem, "Could not fetch tvShow for episode.", response)
                                return@launch
                            }
                        }
                    }
                // Show artwork is cached under the show's id, which deleteDownload later removes
                // once no episode of that show remains.
                tvShow?.let {
                    ResourceLoader.fetchResource(
                        it.id,
                        resolveImageUrl(createBindingContext(it), offlineConfig.properties.itemImage)
                    )
                }

                // Get downloadDescriptor
                val downloadDescriptor: DownloadDescriptor
                val descriptorBindingContext = createBindingContext(contentItem)
                val downloadPath = if ("item.refs.download".contains("{{")) {
                    descriptorBindingContext.resolve("item.refs.download")
                } else {
                    "item.refs.download"
                }
                val downloadDescriptorId =
                    valueAtPath(descriptorBindingContext.data, downloadPath.split(".")) as? String ?: ""
                // The descriptor id is read the same way, from item.refs.download.
                when (val descriptorResponse = withContext(Dispatchers.IO) {
                    playbackRepository.getDownloadDescriptor(downloadDescriptorId)
                }) {
                    is ApiResponse.Success -> {
                        downloadDescriptor = descriptorResponse.data
                    }
                    is ApiResponse.Error -> {
                        // A missing entitlement removes the entry outright, even on a renewal,
                        // instead of leaving a failed or restored one.
                        if (descriptorResponse.code == NetworkErrorCodes.ENTITLEMENT_REQUIRED) {
                            deleteDownload(contentItem.id)
                        } else {
                            restoreOrMarkFailed()
                        }
                        postError(
                            contentItem,
                            "Failed to fetch downloadDescriptor. Not doing anything.",
                            descriptorResponse
                        )
                        return@launch
                    }
                }

                // Pick the stream to download from the downloadDescriptor
                val chosenStream = downloadDescriptor.downloadInfo.pickDownloadStream()
                // pickDownloadStream returning null means no stream was chosen, so the download
                // stops before the engine is called.
                if (chosenStream == null) {
                    restoreOrMarkFailed()
                    postError(
                        contentItem,
                        "No downloadable streams found in DownloadDescriptor."
                    )
                    return@launch
                }

                // Download sidecar subs and update downloadDescriptor
                val localSubtitles = downloadDescriptor.downloadInfo.subtitles.map { subtitle ->
                    when (val file = ResourceLoader.fetchResource(
                        "${contentItem.id}_${subtitle.internalId}_vtt",
                        subtitle.url
                    )) {
                        // One failed subtitle fetch aborts the whole download; subtitle files
                        // fetched before it stay cached.
                        null -> {
                            restoreOrMarkFailed()
                            postError(contentItem, "Failed to fetch sidecar subtitle '${subtitle.url}'")
                            return@launch
                        }
                        else -> subtitle.copy(url = Uri.fromFile(file).toString())
                    }
                }
                // The stored descriptor points its subtitles at local file URIs so they can be
                // played offline.
                val newDownloadDescriptor = downloadDescriptor.copy(
                    downloadInfo = downloadDescriptor.downloadInfo.copy(subtitles = localSubtitles)
                )

                // Update download with information to finish the download.
                downloadMetadata = OneDownload.Metadata(contentItem, tvShow, chosenStream, newDownloadDescriptor)
                // Both paths are suspend calls into the subclass, which reports success as a
                // Boolean.
                val success = when (isRenewal) {
                    true -> renewDownload(downloadMetadata)
                    false -> startDownload(downloadMetadata)
                }
                // Skipped when the placeholder was deleted meanwhile, so a cancelled download
                // isn't brought back; otherwise the full metadata takes the placeholder's slot,
                // flagged failed when the engine returned false.
                if (metadatas.contains(initialMetadata)) replace(
                    list = metadatas,
                    itemToReplace = initialMetadata,
                    itemToReplaceWith = downloadMetadata.copy(failed = !success)
                )
                if (!success) {
                    postError(
                        contentItem,
                        "The underlying downloadManager has failed while performing start/renew download."
                    )
                }
            }
        )
    }

    /**
     * Uses postValue, so it can be called from any thread; without an error argument it reports
     * NO_CODE.
     */
    fun postError(contentItem: ContentItem, message: String, error: ApiResponse.Error<*> = ApiResponse.Error<Any>(NetworkErrorCodes.NO_CODE)) {
        AppLogger.warn(error.cause, message)
        mutableLatestErrorEvent.postValue(ErrorEvent(contentItem, error))
    }

    /**
     * Passing writeToDisk = false republishes the current list without saving it.
     */
    suspend fun syncDownloads(writeToDisk: Boolean = true) {
        mutex.lock()
        try {
            // Saves an ArrayList copy of the list, matching the type used when it is loaded in
            // init.
            if (writeToDisk) secureFileStorage.save(
                DOWNLOADS_KEY,
                ArrayList<OneDownload.Metadata>(metadatas),
                typeOf<ArrayList<OneDownload.Metadata>>()
            )
            // Converted before switching to Main, so the subclass mapping does not block the main
            // thread.
            val publishDownloads = metadatas.toOneDownloads()
            withContext(Dispatchers.Main) {
                downloads.setValue(publishDownloads)
                // Every id ever requested gets either its current download or null.
                downloadsById.forEach { (itemId, liveData) ->
                    val found = publishDownloads.find { it.metadata.contentItem.id == itemId }
                    liveData.setValue(found)
                }
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Maps stored metadata to OneDownload objects whose state the subclass works out; every read
     * and publish here goes through it.
     */
    abstract suspend fun List<OneDownload.Metadata>.toOneDownloads(): List<OneDownload>
    abstract suspend fun startDownload(metadata: OneDownload.Metadata): Boolean
    abstract suspend fun renewDownload(metadata: OneDownload.Metadata): Boolean
    abstract override fun pauseDownload(itemId: String)
    abstract override fun resumeDownload(itemId: String)

    override fun getLatestErrorEvent(): LiveData<ErrorEvent> {
        return mutableLatestErrorEvent
    }

    companion object {
        /**
         * Storage key shared by the load in init and the save in syncDownloads.
         */
        private const val DOWNLOADS_KEY = "oneDownloads"
    }
}

/*
 * Tracks the downloads known to an ExoPlayer DownloadManager and drives two flows. startDownload
 * prepares a DownloadHelper and, when a track carries DRM init data, fetches an offline Widevine
 * license before resolving tracks for the caller. startKeyDownload fetches a fresh license for a
 * URI that is already tracked and queues a request carrying the new key set id. The license fetch
 * runs in LicenseFetchTask off the main thread and reports back through storeKeysAndResolve or
 * storeKeysAndComplete, which record offlineKeySetId for buildDownloadRequest. The downloads map
 * is filled from the download index at construction and kept current by TrackerListener.
 * downloadHelper and licenseTask hold the current flow, and release frees them before a new flow
 * begins.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.akamai.amp.downloader.AmpDownloadService;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import callbacks.DownloadCallback;
import callbacks.DownloadTrackerListener;
import callbacks.FailureCallback;
import callbacks.LicenseCallback;

import tracks.TrackUtils;

import player.util.AmpLog;

import model.AdBreakInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadTracker {
    /**
     * Holds the application context, so the tracker does not keep an Activity alive.
     */
    public final Context context;

    /**
     * A copy-on-write set, so listeners can be added while TrackerListener is iterating and
     * notifying them.
     */
    public final CopyOnWriteArraySet<DownloadTrackerListener> listeners;
    /**
     * Keyed by download.request.uri, the same key used by loadDownloads, queryDownloads and both
     * TrackerListener callbacks, so a later entry for a URI replaces the earlier one.
     */
    public final HashMap<Uri, Download> downloads;
    /**
     * Persistent index read by loadDownloads and queryDownloads. downloads is only an in-memory
     * view of it.
     */
    public final DownloadIndex downloadIndex;
    public final HttpDataSource.Factory dataSourceFactory;
    /**
     * Default selection parameters, handed unchanged to the callback's onTrackSelection in
     * resolveTracks.
     */
    public final DefaultTrackSelector.Parameters trackSelector;

    public DownloadManager downloadManager;

    /**
     * Helper of the flow in progress. It is replaced by startDownload and startKeyDownload,
     * released by release, and read by buildDownloadRequest.
     */
    public DownloadHelper downloadHelper;
    /**
     * Set by storeKeysAndResolve or storeKeysAndComplete after a successful license fetch, and
     * attached to requests by buildDownloadRequest.
     */
    public byte[] offlineKeySetId;
    /**
     * Kept so that release can cancel a fetch that is still pending.
     */
    public LicenseFetchTask licenseTask;

    /**
     * Mapped track info of period 0 only, stored by resolveTracks.
     */
    public MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

    public DownloadTracker(
            Context context, HttpDataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.downloadManager = downloadManager;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        trackSelector = DownloadHelper.getDefaultTrackSelectorParameters(context);
        // The listener is registered before the index is loaded, and both write the same downloads
        // map keyed by URI.
        downloadManager.addListener(new TrackerListener());
        loadDownloads();
    }

    /**
     * Fetches an offline Widevine license on a background thread. Each constructor sets exactly
     * one of callback or fetchCallback, and which one is set decides in onPostExecute whether the
     * tracker resolves tracks or only reports the key.
     */
    public static final class LicenseFetchTask extends AsyncTask<Void, Void, Void> {
        public final HttpDataSource.Factory dataSourceFactory;
        public final MediaItem.DrmConfiguration drmConfiguration;
        public final Format format;
        public final DownloadTracker tracker;
        public final DownloadHelper downloadHelper;

        /**
         * Written on the background thread in doInBackground and read in onPostExecute on the main
         * thread. AsyncTask orders the two calls.
         */
        public byte[] keyResponse;
        public DrmSession.DrmSessionException exception;
        public LicenseCallback callback;
        public DownloadCallback fetchCallback;
        public AdBreakInfo downloadRequest;

        /**
         * Used for the key-only flow, where fetchCallback stays null.
         */
        public LicenseFetchTask(AdBreakInfo adBreakInfo,
                                Format format,
                                MediaItem.DrmConfiguration drmConfiguration,
                                HttpDataSource.Factory dataSourceFactory,
                                DownloadTracker tracker,
                                DownloadHelper downloadHelper,
                                LicenseCallback callback
        ) {
            this.format = format;
            this.drmConfiguration = drmConfiguration;
            this.dataSourceFactory = dataSourceFactory;
            this.tracker = tracker;
            this.downloadHelper = downloadHelper;
            this.callback = callback;
            this.downloadRequest = adBreakInfo;
        }

        /**
         * Used for the download flow, where callback stays null.
         */
        public LicenseFetchTask(AdBreakInfo adBreakInfo,
                                Format format,
                                MediaItem.DrmConfiguration drmConfiguration,
                                HttpDataSource.Factory dataSourceFactory,
                                DownloadTracker tracker,
                                DownloadHelper downloadHelper,
                                DownloadCallback callback
        ) {
            this.format = format;
            this.drmConfiguration = drmConfiguration;
            this.dataSourceFactory = dataSourceFactory;
            this.tracker = tracker;
            this.downloadHelper = downloadHelper;
            this.fetchCallback = callback;
            this.downloadRequest = adBreakInfo;
        }

        @Override
        public Void doInBackground(Void... voids) {

            // drmConfiguration.licenseUri must be non-null, or toString throws before any fetch starts.
            String url = drmConfiguration.licenseUri.toString();

            // Built from the media item's DRM configuration. The license URI, its override flag
            // and its request headers go to every license request.
            OfflineLicenseHelper downloader = OfflineLicenseHelper.newWidevineInstance(
                    url,
                    drmConfiguration.forceDefaultLicenseUri,
                    dataSourceFactory,
                    drmConfiguration.requestHeaders,
                    new DrmSessionEventListener.EventDispatcher()
            );

            // Only DrmSessionException is caught and kept for onPostExecute. The finally block releases the
            // downloader whether the fetch succeeds or throws.
            try {
                // On success this returns the key set id bytes that later travel on the download
                // request.
                keyResponse = downloader.downloadLicense(format);
            } catch (DrmSession.DrmSessionException e) {
                exception = e;
            } finally {
                downloader.release();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            // A DrmSessionException is logged and reported through whichever callback was set.
            // Both callback types are accepted as a FailureCallback.
            if (exception != null) {
                tracker.logDrmError(exception, "Failed to fetch offline DRM license");
                FailureCallback callback = this.fetchCallback == null ? this.callback : this.fetchCallback;
                tracker.failWithMessage("DRM License fetch aborted", callback);
            } else {
                // A non-null fetchCallback means the download flow, which goes on to track
                // selection. Otherwise the key-only flow just hands back the key set id.
                if (this.fetchCallback != null) {
                    tracker.storeKeysAndResolve(
                            this.downloadRequest,
                            this.downloadHelper,
                            Assertions.checkStateNotNull(this.keyResponse),
                            this.fetchCallback
                    );
                } else {
                    tracker.storeKeysAndComplete(
                            this.downloadRequest,
                            this.downloadHelper,
                            Assertions.checkStateNotNull(this.keyResponse),
                            this.callback
                    );
                }
            }
        }
    }

    /**
     * Continues the download flow once the license is in hand. The key set id is stored before
     * resolveTracks so a request built afterwards carries it.
     */
    public final void storeKeysAndResolve(
            AdBreakInfo adBreakInfo,
            DownloadHelper helper,
            byte[] offlineKeySetId,
            DownloadCallback callback
    ) {
        this.offlineKeySetId = offlineKeySetId;
        resolveTracks(adBreakInfo, helper, callback);
    }

    public final void logDrmError(DrmSession.DrmSessionException exception, String msg) {
        AmpLog.logErrorWithException("DownloadTracker", msg, exception);
    }

    /**
     * Ends the key-only flow. The stored id is the one buildDownloadRequest will attach.
     */
    public final void storeKeysAndComplete(
            AdBreakInfo adBreakInfo,
            DownloadHelper helper,
            byte[] offlineKeySetId,
            LicenseCallback callback
    ) {
        this.offlineKeySetId = offlineKeySetId;
        callback.onLicenseFetched(adBreakInfo, helper, offlineKeySetId);
    }

    /**
     * Returns early when no helper exists, so a pending licenseTask is cancelled only when a
     * helper is also present. cancel(false) does not interrupt a running doInBackground, but
     * AsyncTask then skips onPostExecute.
     */
    public void release() {

        if (this.downloadHelper == null) {
            return;
        }

        this.downloadHelper.release();

        if (licenseTask != null) {
            licenseTask.cancel(false);
        }
    }

    public void startDownloadService() {
        // The final false starts the service without asking for foreground mode.
        DownloadService.sendResumeDownloads(context, AmpDownloadService.class, false);
    }

    /**
     * Only URIs already in downloads are removed; others are only logged. Removal uses
     * download.request.id, not the map key.
     */
    public void removeDownload(Uri assetUri) {
        // Looks up the in-memory map only, so a download that is in the index but not yet in the
        // map is treated as absent.
        Download download = downloads.get(assetUri);

        if (download != null) {
            AmpLog.logDebug("DownloadTracker", "Removing local copy of the video");
            DownloadService.sendRemoveDownload(
                    context, AmpDownloadService.class, download.request.id, false);
        } else {
            AmpLog.logDebug("DownloadTracker", "The video wasn't previously downloaded");
        }
    }

    /**
     * The service receives the request first and the helper is freed afterwards. A request must
     * therefore be built with buildDownloadRequest before this call, because that method reads
     * downloadHelper.
     */
    public void sendDownloadRequest(DownloadRequest downloadRequest) {
        DownloadService.sendAddDownload(context, AmpDownloadService.class, downloadRequest, false);
        this.release();
    }

    public void startDownload(final AdBreakInfo adBreakInfo,
                              final MediaItem mediaItem,
                              RenderersFactory renderersFactory,
                              final DownloadCallback callback
    ) {
        // Any existing download for the same URI is removed first, so starting again replaces the
        // local copy instead of keeping two.
        Uri videoUri = mediaItem.playbackProperties.uri;
        removeDownload(videoUri);
        // Frees the previous helper and cancels a pending license fetch before the new helper
        // replaces it.
        this.release();
        this.downloadHelper = createDownloadHelper(mediaItem, renderersFactory);

        // On a null helper only a log entry is written. The callback is not told.
        if (this.downloadHelper == null) {
            AmpLog.logError("DownloadTracker", "Download can't be performed, download helper is null");
            return;
        }

        this.downloadHelper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper helper) {
                // The first format with DRM init data decides the route. If there is none, tracks
                // are resolved straight away. Otherwise a license is fetched first, and
                // resolveTracks runs from storeKeysAndResolve.
                Format format = searchDrmFormat(helper);

                if (format == null) {
                    resolveTracks(adBreakInfo, helper, callback);
                } else {
                    startDownloadFetch(adBreakInfo, format, mediaItem, helper, callback);
                }
            }

            @Override
            public void onPrepareError(DownloadHelper helper, IOException e) {
                // LiveContentUnsupportedException gets its own log message; either way the same exception reaches the
                // callback.
                AmpLog.logError(
                        "DownloadTracker",
                        e instanceof DownloadHelper.LiveContentUnsupportedException
                                ? "Downloading live content unsupported"
                                : "Failed to start download"
                );
                callback.onError(e);
            }
        });
    }

    /**
     * Refreshes the offline license for an already tracked video. On success a request with the
     * new key set id is added to the download manager, and the caller gets the id.
     */
    public void startKeyDownload(
            AdBreakInfo adBreakInfo,
            MediaItem mediaItem,
            RenderersFactory renderersFactory,
            LicenseCallback callback) {


        // Keys can be fetched only for a tracked URI that is neither downloading nor failed (see
        // canDownloadKeys).
        if (!canDownloadKeys(mediaItem.playbackProperties.uri)) {
            AmpLog.logError(
                    "DownloadTracker",
                    "It is not allowed to download the DRM key for a video that hasn't been previously downloaded"
            );
            callback.onError(new IOException("It is not allowed to download the DRM key for a video that hasn't been " +
                    "previously downloaded"));
            return;
        }

        // Frees the previous helper and pending fetch, as startDownload does, before the helper is
        // replaced.
        this.release();
        this.downloadHelper = this.createDownloadHelper(mediaItem, renderersFactory);

        if (this.downloadHelper == null) {
            AmpLog.logError(
                    "DownloadTracker",
                    "License fetch can't be performed, download helper is null"
            );
            callback.onError(new IOException("License fetch can't be performed, download helper is null"));
            return;
        }

        this.downloadHelper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper helper) {

                // Unlike startDownload, a stream without DRM data is an error here, because there
                // is no key to fetch.
                Format format = searchDrmFormat(helper);

                if (format == null) {
                    AmpLog.logError("DownloadTracker", "DRM License format not found");
                    callback.onError(new IOException("DRM License format not found"));
                    return;
                }

                // Captures the outer instance for use inside the anonymous LicenseCallback below.
                final DownloadTracker tracker = DownloadTracker.this;

                startLicenseFetch(adBreakInfo, format, mediaItem, helper, new LicenseCallback() {

                    @Override
                    public void onLicenseFetched(
                            AdBreakInfo adBreakInfo,
                            DownloadHelper helper,
                            byte[] offlineKeySetId) {
                        // By the time this runs, storeKeysAndComplete has already stored
                        // offlineKeySetId, so the built request carries the new key. It is added
                        // directly through downloadManager rather than through the download
                        // service.
                        DownloadRequest downloadRequest = tracker.buildDownloadRequest(adBreakInfo);
                        tracker.downloadManager.addDownload(downloadRequest);
                        callback.onLicenseFetched(adBreakInfo, helper, offlineKeySetId);

                    }
                    @Override
                    public void onError(IOException exception) {
                        AmpLog.logError("DownloadTracker", exception.getMessage());
                        callback.onError(exception);
                    }
                });
            }

            @Override
            public void onPrepareError(DownloadHelper helper, IOException e) {
                AmpLog.logError(
                        "DownloadTracker",
                        e instanceof DownloadHelper.LiveContentUnsupportedException
                                ? "Downloading live content unsupported"
                                : "Download options not available for this asset"
                );
                callback.onError(e);
            }
        });
    }

    public void addListener(DownloadTrackerListener listener) {
        Assertions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * The request's custom data is the UTF-8 encoding of adBreakInfo.getData(), and checkNotNull
     * throws when that data is null. The request is then copied with the stored key set id, and
     * the current downloadHelper must still be unreleased.
     */
    public DownloadRequest buildDownloadRequest(AdBreakInfo adBreakInfo) {
        return this.downloadHelper
                .getDownloadRequest(Util.getUtf8Bytes(Assertions.checkNotNull(adBreakInfo.getData())))
                .copyWithKeySetId(offlineKeySetId);
    }

    /**
     * Returns true after reporting the failure through callback, and false when the format may
     * proceed; callers must stop on true. For example, with Util.SDK_INT at 17 the first message is
     * sent.
     */
    public final boolean rejectUnsupportedDrm(Format format, FailureCallback callback) {

        // Stays empty only on the path that returns false, so a failure is never sent with an
        // empty message.
        String errorMsg = "";

        // For example, with SDK_INT at 18 and one scheme data entry that has data, neither branch
        // matches and the method returns false.
        if (Util.SDK_INT < 18) {
            errorMsg = "Downloading DRM protected content is not supported on API versions below 18";
        } else if (!hasDrmSchemeData(format.drmInitData)) {
            errorMsg = "Downloading content where DRM scheme data is not located in the manifest is not supported";
        } else {
            return false;
        }

        failWithMessage(errorMsg, callback);
        return true;
    }

    /**
     * Same as startDownloadFetch except for the callback type. The LicenseCallback overload of the
     * task constructor leads to storeKeysAndComplete.
     */
    public final void startLicenseFetch(
            AdBreakInfo adBreakInfo, Format format, MediaItem mediaItem,
            DownloadHelper helper, LicenseCallback callback) {

        if (this.rejectUnsupportedDrm(format, callback)) {
            return;
        }

        // Overwrites any earlier task reference, so release can cancel only the latest fetch.
        this.licenseTask = new LicenseFetchTask(
                adBreakInfo,
                format,
                mediaItem.playbackProperties.drmConfiguration,
                dataSourceFactory,
                this,
                helper,
                callback
        );

        // execute runs the task on AsyncTask's default serial executor, so fetches run one after
        // another.
        this.licenseTask.execute();
    }

    /**
     * The DownloadCallback overload of the task constructor leads to storeKeysAndResolve, and from
     * there to resolveTracks.
     */
    public final void startDownloadFetch(
            AdBreakInfo adBreakInfo, Format format, MediaItem mediaItem,
            DownloadHelper helper, DownloadCallback callback) {

        if (this.rejectUnsupportedDrm(format, callback)) {
            return;
        }

        this.licenseTask = new LicenseFetchTask(
                adBreakInfo,
                format,
                mediaItem.playbackProperties.drmConfiguration,
                dataSourceFactory,
                this,
                helper,
                callback
        );

        this.licenseTask.execute();

    }

    /**
     * Sets hasTracks on adBreakInfo and then calls exactly one callback. For example, with two
     * periods whose first period has tracks, hasTracks becomes true and onTrackSelection receives
     * the mapped info of period 0. With zero periods, or no tracks, onDownloadReady is called
     * instead for the whole stream.
     */
    public final void resolveTracks(AdBreakInfo adBreakInfo, DownloadHelper helper, DownloadCallback callback) {

        int periodCount = helper.getPeriodCount();
        if (periodCount == 0) {
            AmpLog.logDebug("DownloadTracker", "No periods found. Downloading entire stream.");
            adBreakInfo.setHasTracks(false);
            callback.onDownloadReady(adBreakInfo);
            return;
        }

        // Only the first period is inspected, even when the helper reports more.
        this.mappedTrackInfo = helper.getMappedTrackInfo(0);

        if (!TrackUtils.hasTracks(mappedTrackInfo)) {
            AmpLog.logDebug("DownloadTracker", "No tracks available. Downloading entire stream.");
            adBreakInfo.setHasTracks(false);
            callback.onDownloadReady(adBreakInfo);
            return;
        }

        adBreakInfo.setHasTracks(true);
        callback.onTrackSelection(adBreakInfo, this.mappedTrackInfo, this.trackSelector);
    }

    public final DownloadHelper createDownloadHelper(MediaItem mediaItem, RenderersFactory renderersFactory) {
        // Builds the helper with the shared data source factory, the same factory the license
        // fetch uses.
        return DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, dataSourceFactory);
    }

    /**
     * Logs the message and reports it to the callback wrapped in an IOException.
     */
    public final void failWithMessage(String message, FailureCallback callback) {
        AmpLog.logError("DownloadTracker", message);
        callback.onError(new IOException(message));
    }

    /**
     * Scans every period, renderer, track group and format in that order and returns the first
     * format carrying DRM init data, or null when none has any. Only that one format is used for
     * the license request.
     */
    public final Format searchDrmFormat(DownloadHelper helper) {
        for (int periodIndex = 0; periodIndex < helper.getPeriodCount(); periodIndex++) {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(periodIndex);

            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackList = mappedTrackInfo.getTrackGroups(rendererIndex);

                for (int groupIndex = 0; groupIndex < trackList.length; groupIndex++) {
                    TrackGroup trackGroup = trackList.get(groupIndex);

                    for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                        Format format = trackGroup.getFormat(formatIndex);
                        DrmInitData drmInitData = format.drmInitData;
                        if (drmInitData != null) {
                            return format;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final boolean hasDrmSchemeData(DrmInitData drmInitData) {

        // True as soon as one of the scheme data entries has data; with none the result is false.
        for (int i = 0; i < drmInitData.schemeDataCount; i++) {
            if (drmInitData.get(i).hasData()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the update and removal callbacks change downloads and notify listeners. The rest
     * forward to the listener's defaults without touching state.
     */
    public class TrackerListener implements DownloadManager.Listener {
        /**
         * The callbacks that only forward to the interface defaults leave downloads and listeners
         * untouched.
         */
        @Override
        public void onInitialized(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onInitialized(downloadManager);
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, Exception finalException) {
            // Keyed by request URI, so each update replaces the earlier entry for that URI before
            // listeners are notified.
            downloads.put(download.request.uri, download);
            for (DownloadTrackerListener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            // Listeners receive the removed download itself through the same onDownloadsChanged
            // callback as an update.
            downloads.remove(download.request.uri);
            for (DownloadTrackerListener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements);
        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, downloadsPaused);
        }

        @Override
        public void onRequirementsStateChanged(
                DownloadManager downloadManager,
                Requirements requirements,
                int notMetRequirements) {
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, notMetRequirements);
        }
    }

    /**
     * Builds a separate map from the index filtered by the given states and leaves the downloads
     * field unchanged. The local name shadows that field. After an IOException, whatever had been
     * read before the failure is returned.
     */
    public HashMap<Uri, Download> queryDownloads(int... states) {

        HashMap<Uri, Download> downloads = new HashMap();

        // try-with-resources closes the cursor whether or not reading fails.
        try (DownloadCursor cursor = downloadIndex.getDownloads(states)) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }

        } catch (IOException e) {
            AmpLog.logErrorWithException("DownloadTracker", "Failed to query downloads", e);
        }

        return downloads;
    }

    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        // Returns null for untracked URIs and for failed entries.
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    public boolean canDownloadKeys(Uri uri) {
        Download download = downloads.get(uri);
        // A failed or downloading entry gives false, as does an untracked URI.
        return download != null && download.state != Download.STATE_FAILED && download.state != Download.STATE_DOWNLOADING;

    }

    /**
     * Runs from the constructor and adds every indexed download to the map. If the index read
     * fails part way, the entries read so far stay, and the error is only logged.
     */
    public final void loadDownloads() {
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            for (; loadedDownloads.moveToNext(); ) {
                Download download = loadedDownloads.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            AmpLog.logErrorWithException("DownloadTracker", "Failed to query downloads", e);
        }
    }
}

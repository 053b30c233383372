package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.akamai.amp.downloader.AmpDownloadService;
import com.akamai.amp.exoplayer2.Format;

import callbacks.DownloadCallback;
import callbacks.DownloadTrackerListener;
import callbacks.FailureCallback;
import callbacks.LicenseCallback;

import tracks.TrackUtils;

import f4.q1_2;
import f4.v0_2;

import f6.f_2;
import f6.h_2;

import h5.e_2;
import h5.g_2;
import h5.o_2;
import h5.q_2;
import h5.t_2;
import h5.v_2;
import h5.x_2;
import h5.y_2;

import h6.a0_2;

import i5.b_2;

import j5.y0_2;
import j5.z0_2;

import j6.a_2;
import j6.t0_2;

import n4.j0_2;
import n4.k_2;
import n4.m_2;
import n4.u_2;

import player.util.AmpLog;

import media.AdBreakInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps an in-memory map of downloads keyed by URI, filled from the download index at construction
 * and kept in step by TrackerListener. Before a download request is built, it can also fetch an
 * offline DRM license.
 */
public class DownloadTracker {
    public final Context context;

    public final CopyOnWriteArraySet<DownloadTrackerListener> listeners;
    /**
     * Keyed by download.a.b, the same key used by loadDownloads, queryDownloads and both
     * TrackerListener callbacks, so a later entry for a URI replaces the earlier one.
     */
    public final HashMap<Uri, e_2> downloads;
    public final q_2 downloadIndex;
    public final a0_2.c_2 dataSourceFactory;
    public final f_2.d_2 trackSelector;

    public t_2 downloadManager;

    public o_2 downloadHelper;
    /**
     * Null until a license fetch completes. buildDownloadRequest attaches whatever value is here,
     * so it must be stored before a request is built.
     */
    public byte[] offlineKeySetId;
    public LicenseFetchTask licenseTask;

    public h_2.a_2 mappedTrackInfo;

    public DownloadTracker(
            Context context, a0_2.c_2 dataSourceFactory, t_2 downloadManager) {
        // Stores the application context rather than the caller's, so a tracker kept past one
        // screen does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.downloadManager = downloadManager;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = downloadManager.f();
        trackSelector = o_2.m(context);
        // The listener is registered before the initial load. Both write to downloads, and
        // callback entries replace loaded ones for the same URI.
        downloadManager.d(new TrackerListener());
        loadDownloads();
    }

    /**
     * Fetches the offline license off the main thread. The constructor used sets exactly one of
     * callback or fetchCallback, and onPostExecute uses that to choose the follow-up.
     */
    public static final class LicenseFetchTask extends AsyncTask<Void, Void, Void> {
        public final a0_2.c_2 dataSourceFactory;
        public final v0_2.d_2 drmConfiguration;
        public final Format format;
        public final DownloadTracker tracker;
        public final o_2 downloadHelper;

        public byte[] keyResponse;
        public m_2.a_2 exception;
        public LicenseCallback callback;
        public DownloadCallback fetchCallback;
        public AdBreakInfo downloadRequest;

        /**
         * License-only path: success ends in storeKeysAndComplete.
         */
        public LicenseFetchTask(AdBreakInfo adBreakInfo,
                                Format format,
                                v0_2.d_2 drmConfiguration,
                                a0_2.c_2 dataSourceFactory,
                                DownloadTracker tracker,
                                o_2 downloadHelper,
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
         * Download path: success ends in storeKeysAndResolve, which then goes on to track
         * selection.
         */
        public LicenseFetchTask(AdBreakInfo adBreakInfo,
                                Format format,
                                v0_2.d_2 drmConfiguration,
                                a0_2.c_2 dataSourceFactory,
                                DownloadTracker tracker,
                                o_2 downloadHelper,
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

            // drmConfiguration.b must be non-null, or toString throws before any fetch starts.
            String url = drmConfiguration.b.toString();

            j0_2 downloader = j0_2.d(
                    url,
                    drmConfiguration.f,
                    dataSourceFactory,
                    drmConfiguration.c,
                    new u_2.a_2()
            );

            // Only m_2.a_2 is caught and kept for onPostExecute. The finally block releases the
            // downloader whether the fetch succeeds or throws.
            try {
                keyResponse = downloader.c(format);
            } catch (m_2.a_2 e) {
                exception = e;
            } finally {
                downloader.f();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            // Runs on the main thread after doInBackground, so every callback below is delivered
            // there. A task cancelled with cancel(false) never reaches this method.
            if (exception != null) {
                tracker.logDrmError(exception, "Failed to fetch offline DRM license");
                // Both callback types can act as FailureCallback, so the error goes to whichever
                // one this task was built with.
                FailureCallback callback = this.fetchCallback == null ? this.callback : this.fetchCallback;
                tracker.failWithMessage("DRM License fetch aborted", callback);
            } else {
                if (this.fetchCallback != null) {
                    tracker.storeKeysAndResolve(
                            this.downloadRequest,
                            this.downloadHelper,
                            a_2.i(this.keyResponse),
                            this.fetchCallback
                    );
                } else {
                    tracker.storeKeysAndComplete(
                            this.downloadRequest,
                            this.downloadHelper,
                            a_2.i(this.keyResponse),
                            this.callback
                    );
                }
            }
        }
    }

    /**
     * Stores the key set ID before resolving tracks, so a request built after track selection
     * carries it.
     */
    public final void storeKeysAndResolve(
            AdBreakInfo adBreakInfo,
            o_2 helper,
            byte[] offlineKeySetId,
            DownloadCallback callback
    ) {
        this.offlineKeySetId = offlineKeySetId;
        resolveTracks(adBreakInfo, helper, callback);
    }

    public final void logDrmError(m_2.a_2 exception, String msg) {
        AmpLog.logErrorWithException("DownloadTracker", msg, exception);
    }

    /**
     * Stores the key set ID before notifying, because the callback in startKeyDownload builds a
     * request from this field.
     */
    public final void storeKeysAndComplete(
            AdBreakInfo adBreakInfo,
            o_2 helper,
            byte[] offlineKeySetId,
            LicenseCallback callback
    ) {
        this.offlineKeySetId = offlineKeySetId;
        callback.onLicenseFetched(adBreakInfo, helper, offlineKeySetId);
    }

    public void release() {

        if (this.downloadHelper == null) {
            return;
        }

        // cancel(false) lets a running doInBackground finish but stops onPostExecute from running.
        this.downloadHelper.C();

        if (licenseTask != null) {
            licenseTask.cancel(false);
        }
    }

    public void startDownloadService() {
        y_2.D(context, AmpDownloadService.class, false);
    }

    /**
     * Only URIs already in downloads are removed; others are only logged. Removal uses
     * download.a.a, not the map key.
     */
    public void removeDownload(Uri assetUri) {
        e_2 download = downloads.get(assetUri);

        if (download != null) {
            AmpLog.logDebug("DownloadTracker", "Removing local copy of the video");
            y_2.E(
                    context, AmpDownloadService.class, download.a.a, false);
        } else {
            AmpLog.logDebug("DownloadTracker", "The video wasn't previously downloaded");
        }
    }

    public void sendDownloadRequest(x_2 downloadRequest) {
        y_2.B(context, AmpDownloadService.class, downloadRequest, false);
        // Releases the helper and any pending license task right after the request is handed to
        // the service.
        this.release();
    }

    public void startDownload(final AdBreakInfo adBreakInfo,
                              final v0_2 mediaItem,
                              q1_2 renderersFactory,
                              final DownloadCallback callback
    ) {
        Uri videoUri = mediaItem.b.a;
        // Any existing copy for this URI is removed before a new helper is created.
        removeDownload(videoUri);
        this.downloadHelper = createDownloadHelper(mediaItem, renderersFactory);

        if (this.downloadHelper == null) {
            AmpLog.logError("DownloadTracker", "Download can't be performed, download helper is null");
            return;
        }

        this.downloadHelper.B(new o_2.c_2() {
            @Override
            public void a(o_2 helper) {
                // If any format carries DRM data, the license is fetched first. Otherwise tracks
                // are resolved straight away.
                Format format = searchDrmFormat(helper);

                if (format == null) {
                    resolveTracks(adBreakInfo, helper, callback);
                } else {
                    startDownloadFetch(adBreakInfo, format, mediaItem, helper, callback);
                }
            }

            @Override
            public void b(o_2 helper, IOException e) {
                // o_2.f_2 gets its own log message; either way the same exception reaches the
                // callback.
                AmpLog.logError(
                        "DownloadTracker",
                        e instanceof o_2.f_2
                                ? "Downloading live content unsupported"
                                : "Failed to start download"
                );
                callback.onError(e);
            }
        });
    }

    public void startKeyDownload(
            AdBreakInfo adBreakInfo,
            v0_2 mediaItem,
            q1_2 renderersFactory,
            LicenseCallback callback) {


        this.downloadHelper = this.createDownloadHelper(mediaItem, renderersFactory);

        // Keys can be fetched only for a tracked URI whose state is neither 2 nor 4 (see
        // canDownloadKeys).
        if (!canDownloadKeys(mediaItem.b.a)) {
            AmpLog.logError(
                    "DownloadTracker",
                    "It is not allowed to download the DRM key for a video that hasn't been previously downloaded"
            );
            callback.onError(new IOException("It is not allowed to download the DRM key for a video that hasn't been " +
                    "previously downloaded"));
            return;
        }

        if (this.downloadHelper == null) {
            AmpLog.logError(
                    "DownloadTracker",
                    "License fetch can't be performed, download helper is null"
            );
            callback.onError(new IOException("License fetch can't be performed, download helper is null"));
            return;
        }

        this.downloadHelper.B(new o_2.c_2() {
            @Override
            public void a(o_2 helper) {

                Format format = searchDrmFormat(helper);

                // Unlike startDownload, a missing DRM format is an error here, since this path
                // exists only to fetch a license.
                if (format == null) {
                    AmpLog.logError("DownloadTracker", "DRM License format not found");
                    callback.onError(new IOException("DRM License format not found"));
                    return;
                }

                final DownloadTracker tracker = DownloadTracker.this;

                startLicenseFetch(adBreakInfo, format, mediaItem, tracker.downloadHelper, new LicenseCallback() {

                    @Override
                    public void onLicenseFetched(
                            AdBreakInfo adBreakInfo,
                            o_2 helper,
                            byte[] offlineKeySetId) {
                        // Runs after storeKeysAndComplete has stored the key set ID, so the
                        // rebuilt request carries the new license.
                        x_2 downloadRequest = tracker.buildDownloadRequest(adBreakInfo);
                        tracker.downloadManager.B(downloadRequest);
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
            public void b(o_2 helper, IOException e) {
                AmpLog.logError(
                        "DownloadTracker",
                        e instanceof o_2.f_2
                                ? "Downloading live content unsupported"
                                : "Download options not available for this asset"
                );
                callback.onError(e);
            }
        });
    }

    public void addListener(DownloadTrackerListener listener) {
        a_2.e(listener);
        // A CopyOnWriteArraySet ignores duplicates and lets listeners be added during a
        // notification loop.
        listeners.add(listener);
    }

    /**
     * Requires downloadHelper to be set. The key set ID may be null if no license was fetched.
     */
    public x_2 buildDownloadRequest(AdBreakInfo adBreakInfo) {
        return this.downloadHelper
                .o(t0_2.j0(a_2.e(adBreakInfo.getData())))
                .b(offlineKeySetId);
    }

    /**
     * Returns true after reporting the failure through callback, and false when the format may
     * proceed; callers must stop on true. For example, with t0_2.a at 17 the first message is
     * sent.
     */
    public final boolean rejectUnsupportedDrm(Format format, FailureCallback callback) {

        String errorMsg = "";

        if (t0_2.a < 18) {
            errorMsg = "Downloading DRM protected content is not supported on API versions below 18";
        } else if (!hasDrmSchemeData(format.drmInitData)) {
            errorMsg = "Downloading content where DRM scheme data is not located in the manifest is not supported";
        } else {
            return false;
        }

        failWithMessage(errorMsg, callback);
        return true;
    }

    public final void startLicenseFetch(
            AdBreakInfo adBreakInfo, Format format, v0_2 mediaItem,
            o_2 helper, LicenseCallback callback) {

        if (this.rejectUnsupportedDrm(format, callback)) {
            return;
        }

        // Replaces any earlier task; release cancels only the one held here.
        this.licenseTask = new LicenseFetchTask(
                adBreakInfo,
                format,
                mediaItem.b.c,
                dataSourceFactory,
                this,
                helper,
                callback
        );

        this.licenseTask.execute();
    }

    public final void startDownloadFetch(
            AdBreakInfo adBreakInfo, Format format, v0_2 mediaItem,
            o_2 helper, DownloadCallback callback) {

        if (this.rejectUnsupportedDrm(format, callback)) {
            return;
        }

        this.licenseTask = new LicenseFetchTask(
                adBreakInfo,
                format,
                mediaItem.b.c,
                dataSourceFactory,
                this,
                helper,
                callback
        );

        this.licenseTask.execute();

    }

    /**
     * Only period 0 is used for track selection. With zero periods or no tracks, the whole stream
     * is offered and hasTracks is set to false.
     */
    public final void resolveTracks(AdBreakInfo adBreakInfo, o_2 helper, DownloadCallback callback) {

        int periodCount = helper.q();
        if (periodCount == 0) {
            AmpLog.logDebug("DownloadTracker", "No periods found. Downloading entire stream.");
            adBreakInfo.setHasTracks(false);
            callback.onDownloadReady(adBreakInfo);
            return;
        }

        this.mappedTrackInfo = this.downloadHelper.p(0);

        if (!TrackUtils.hasTracks(mappedTrackInfo)) {
            AmpLog.logDebug("DownloadTracker", "No tracks available. Downloading entire stream.");
            adBreakInfo.setHasTracks(false);
            callback.onDownloadReady(adBreakInfo);
            return;
        }

        adBreakInfo.setHasTracks(true);
        callback.onTrackSelection(adBreakInfo, this.mappedTrackInfo, this.trackSelector);
    }

    public final o_2 createDownloadHelper(v0_2 mediaItem, q1_2 renderersFactory) {
        return o_2.k(context, mediaItem, renderersFactory, dataSourceFactory);
    }

    public final void failWithMessage(String message, FailureCallback callback) {
        AmpLog.logError("DownloadTracker", message);
        callback.onError(new IOException(message));
    }

    /**
     * Searches period, renderer, group, then format, and returns the first format with
     * drmInitData. Returns null when none is found, including when there are no periods.
     */
    public final Format searchDrmFormat(o_2 helper) {
        for (int periodIndex = 0; periodIndex < helper.q(); periodIndex++) {

            h_2.a_2 mappedTrackInfo = helper.p(periodIndex);

            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.c(); rendererIndex++) {
                z0_2 trackList = mappedTrackInfo.g(rendererIndex);

                for (int groupIndex = 0; groupIndex < trackList.a; groupIndex++) {
                    y0_2 trackGroup = trackList.a(groupIndex);

                    for (int formatIndex = 0; formatIndex < trackGroup.a; formatIndex++) {
                        Format format = trackGroup.a(formatIndex);
                        k_2 drmInitData = format.drmInitData;
                        if (drmInitData != null) {
                            return format;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final boolean hasDrmSchemeData(k_2 drmInitData) {

        // True as soon as one of the d entries answers c() with true; with d of 0 the result is
        // false.
        for (int i = 0; i < drmInitData.d; i++) {
            if (drmInitData.e(i).c()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the update and removal callbacks change downloads and notify listeners. The rest
     * forward to v_2 without touching state.
     */
    public class TrackerListener implements t_2.d_2 {
        @Override
        public void f(t_2 downloadManager) {
            v_2.c(this, downloadManager);
        }

        @Override
        public void g(t_2 downloadManager) {
            v_2.d(this, downloadManager);
        }

        @Override
        public void e(
                t_2 downloadManager, e_2 download, Exception finalException) {
            downloads.put(download.a.b, download);
            for (DownloadTrackerListener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void b(t_2 downloadManager, e_2 download) {
            downloads.remove(download.a.b);
            for (DownloadTrackerListener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void c(t_2 downloadManager, boolean waitingForRequirements) {
            v_2.b(this, downloadManager, waitingForRequirements);
        }

        @Override
        public void d(t_2 downloadManager, boolean initialized) {
            v_2.f(this, downloadManager, initialized);
        }

        @Override
        public void a(
                t_2 downloadManager,
                b_2 requirements,
                int notMetRequirements) {
            v_2.e(this, downloadManager, requirements, notMetRequirements);
        }
    }

    /**
     * Reads the index directly into a new map and leaves downloads untouched. On IOException,
     * returns whatever was read before the failure.
     */
    public HashMap<Uri, e_2> queryDownloads(int... states) {

        HashMap<Uri, e_2> downloads = new HashMap();

        try (g_2 cursor = downloadIndex.e(states)) {
            while (cursor.moveToNext()) {
                e_2 download = cursor.Z();
                downloads.put(download.a.b, download);
            }

        } catch (IOException e) {
            AmpLog.logErrorWithException("DownloadTracker", "Failed to query downloads", e);
        }

        return downloads;
    }

    public x_2 getDownloadRequest(Uri uri) {
        e_2 download = downloads.get(uri);
        // Returns null for untracked URIs and for entries whose state is 4.
        return download != null && download.b != 4 ? download.a : null;
    }

    public boolean canDownloadKeys(Uri uri) {
        e_2 download = downloads.get(uri);
        // For example, a state of 2 or 4 gives false, as does an untracked URI.
        boolean isAvailable = download != null && download.b != 4 && download.b != 2;
        return isAvailable;

    }

    /**
     * Called once from the constructor. A read failure is logged and leaves downloads partly
     * filled.
     */
    public final void loadDownloads() {
        try (g_2 loadedDownloads = downloadIndex.e()) {
            for (; loadedDownloads.moveToNext(); ) {
                e_2 download = loadedDownloads.Z();
                downloads.put(download.a.b, download);
            }
        } catch (IOException e) {
            AmpLog.logErrorWithException("DownloadTracker", "Failed to query downloads", e);
        }
    }
}

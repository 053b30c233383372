/*
 * Runs ExoPlayer's download service in the foreground using the shared DownloadManager from
 * DownloadManagerHolder. It shows progress on one notification channel and separate notifications
 * when a download completes or fails. One DownloadNotificationHelper, created on first use, serves
 * both the foreground progress notification and the inner listener. The listener numbers its
 * notifications from 2 upward, apart from foreground notification id 1.
 */
package com.akamai.amp.downloader;

import app.download.DownloadManagerHolder;
import app.download.DownloadStrings;
import app.download.NotificationIds;

import android.app.Notification;
import android.content.Context;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class AmpDownloadService extends DownloadService {

    private static final String CHANNEL = "download_channel";

    public DownloadNotificationHelper notificationHelper;

    public AmpDownloadService() {
        // In order: foreground notification id 1, progress updates every 1000 ms, the channel id,
        // the channel name resource, and 0 for no channel description resource.
        super(1,
            1000L,
                CHANNEL,
                DownloadStrings.channelName,
                0);
    }

    public DownloadNotificationHelper getNotificationHelper() {
        // Created lazily on first use, then reused by getDownloadManager and getForegroundNotification.
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(this, CHANNEL);
        }
        return notificationHelper;
    }

    @Override
    public DownloadManager getDownloadManager() {
        // The holder must be filled before the service asks for the manager, or the addListener
        // call below fails on null.
        DownloadManager downloadManager = DownloadManagerHolder.downloadManager;
        // Adds a listener to the shared manager on every call. Its notification ids start at
        // 2.
        downloadManager.addListener(
                new DownloadNotificationListener(
                        this, getNotificationHelper(), 2));
        return downloadManager;

    }

    @Override
    public PlatformScheduler getScheduler() {
        // Callers must accept null when Util.SDK_INT is below 21.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public Notification getForegroundNotification(List<Download> list) {
        // Builds the progress notification from the current download list, with no content intent
        // and no message text.
        return getNotificationHelper()
                .buildProgressNotification(
                        this,
                        NotificationIds.iconStart,
                        null,
                        null,
                        list
                );
    }

    /**
     * Builds a notification only for states 3 and 4 and forwards every other callback to the listener's defaults.
     */
    public static final class DownloadNotificationListener implements DownloadManager.Listener {

        /**
         * The application context is kept so the posted notifications do not depend on the
         * service's own context.
         */
        public final Context appContext;
        public final DownloadNotificationHelper notificationHelper;

        /**
         * Next id to post. It grows by one for each completed or failed download, so with a start
         * of 2 the ids go 2, 3, 4 and none replaces an earlier one.
         */
        public int notificationId;

        public DownloadNotificationListener(
                Context context, DownloadNotificationHelper notificationHelper, int i) {
            appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = i;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download,
                      Exception unused) {
            Notification buildCompletedNotification;
            // Only states 3 and 4 build a notification. Every other state returns without calling
            // NotificationUtil.setNotification.
            int i = download.state;
            // In ExoPlayer, state 3 is STATE_COMPLETED and state 4 is STATE_FAILED.
            if (i == 3) {
                // The download request's custom data is decoded as UTF-8 and shown as the
                // notification's message.
                buildCompletedNotification =
                        notificationHelper.buildDownloadCompletedNotification(
                                appContext,
                                NotificationIds.iconEnd,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
            } else if (i == 4) {
                buildCompletedNotification =
                        notificationHelper.buildDownloadFailedNotification(
                                appContext,
                                NotificationIds.iconEnd,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
            } else {
                return;
            }
            // Posts under the current id, then increments it for the next notification.
            NotificationUtil
                    .setNotification(appContext, notificationId++, buildCompletedNotification);
        }

        /**
         * The remaining callbacks pass this listener and their arguments unchanged to the listener's defaults.
         */
        @Override
        public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int i) {
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, i);
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            DownloadManager.Listener.super.onDownloadRemoved(downloadManager, download);
        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean z) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, z);
        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean z) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, z);
        }

        @Override
        public void onInitialized(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onInitialized(downloadManager);
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }

    }

}

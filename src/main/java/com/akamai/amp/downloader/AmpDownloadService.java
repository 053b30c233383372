package com.akamai.amp.downloader;

import app.download.DownloadManagerHolder;
import app.download.DownloadStrings;
import app.download.NotificationIds;

import android.app.Notification;
import android.content.Context;

import com.akamai.amp.exoplayer2.scheduler.PlatformScheduler;

import h5.e_2;
import h5.t_2;
import h5.v_2;
import h5.y_2;

import j6.t0_2;
import j6.w_2;

import java.util.List;

public class AmpDownloadService extends y_2 {

    /**
     * The same channel name goes to the superclass and the notification helper, so both refer to
     * one channel.
     */
    private static final String CHANNEL = "download_channel";

    public b4.b_2 notificationHelper;

    public AmpDownloadService() {
        super(1,
            1000L,
                CHANNEL,
                DownloadStrings.channelName,
                0);
    }

    public b4.b_2 getNotificationHelper() {
        // Created lazily on first use, then reused by p and q.
        if (notificationHelper == null) {
            notificationHelper = new b4.b_2(this, CHANNEL);
        }
        return notificationHelper;
    }

    @Override
    public t_2 p() {
        t_2 downloadManager = DownloadManagerHolder.downloadManager;
        // Adds a listener to the shared manager on every call to p. Its notification ids start at
        // 2.
        downloadManager.d(
                new DownloadNotificationListener(
                        this, getNotificationHelper(), 2));
        return downloadManager;

    }

    @Override
    public PlatformScheduler t() {
        // Callers of t must accept null when t0_2.a is below 21.
        return t0_2.a >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public Notification q(List<e_2> list) {
        return getNotificationHelper()
                .e(
                        this,
                        NotificationIds.iconStart,
                        null,
                        null,
                        list
                );
    }

    /**
     * Builds a notification only for states 3 and 4 and forwards every other callback to v_2.
     */
    public static final class DownloadNotificationListener implements t_2.d_2 {

        public final Context appContext;
        public final b4.b_2 notificationHelper;

        public int notificationId;

        public DownloadNotificationListener(
                Context context, b4.b_2 notificationHelper, int i) {
            // Holds the application context instead of the service context passed in.
            appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = i;
        }

        @Override
        public void e(t_2 downloadManager, e_2 download,
                      Exception unused) {
            Notification buildCompletedNotification;
            // Only states 3 and 4 build a notification. Every other state returns without calling
            // w_2.b.
            int i = download.b;
            if (i == 3) {
                buildCompletedNotification =
                        notificationHelper.a(
                                appContext,
                                NotificationIds.iconEnd,
                                null,
                                t0_2.E(download.a.g));
            } else if (i == 4) {
                buildCompletedNotification =
                        notificationHelper.b(
                                appContext,
                                NotificationIds.iconEnd,
                                null,
                                t0_2.E(download.a.g));
            } else {
                return;
            }
            // Post-increment gives each call a new id: 2, then 3, then 4, and so on.
            w_2
                    .b(appContext, notificationId++, buildCompletedNotification);
        }

        /**
         * The remaining callbacks pass this listener and their arguments unchanged to v_2.
         */
        @Override
        public void a(t_2 downloadManager, i5.b_2 requirements, int i) {
            v_2.e(this, downloadManager, requirements, i);
        }

        @Override
        public void b(t_2 downloadManager, e_2 download) {
            v_2.a(this, downloadManager, download);
        }

        @Override
        public void c(t_2 downloadManager, boolean z) {
            v_2.b(this, downloadManager, z);
        }

        @Override
        public void d(t_2 downloadManager, boolean z) {
            v_2.f(this, downloadManager, z);
        }

        @Override
        public void f(t_2 downloadManager) {
            v_2.c(this, downloadManager);
        }

        @Override
        public void g(t_2 downloadManager) {
            v_2.d(this, downloadManager);
        }

    }

}

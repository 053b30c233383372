package app.download;

import android.content.Context;

import i6.a_2;
import i6.r_2;
import i6.s_2;

import k4.b_2;
import k4.c_2;

import java.io.File;

/**
 * Creates the database provider, download directory and cache lazily, then reuses them on later
 * calls.
 */
public class DownloadManagerProvider {

    public Context context;
    /**
     * Static, so once created, every provider instance returns the same cache.
     */
    public static a_2 downloadCache;
    public b_2 databaseProvider;
    public File downloadDirectory;

    public DownloadManagerProvider(Context context) {
        this.context = context;
    }

    public b_2 getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new c_2(context);
        }
        return databaseProvider;
    }

    public synchronized a_2 getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "ampDownloads");
            downloadCache = new s_2(downloadContentDirectory, new r_2(), getDatabaseProvider());
        }
        return downloadCache;
    }

    public File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable; internal
            // storage is used instead.
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

}

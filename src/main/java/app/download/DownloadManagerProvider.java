/*
 * Lazily builds the storage used for downloaded media: a directory, a database provider and a
 * cache over both. The first call to getDownloadCache pulls in getDownloadDirectory and
 * getDatabaseProvider, so callers only need to construct the provider with a Context. The cache
 * field is static and built under the class lock, so every instance shares the first cache created
 * and its location.
 */
package app.download;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class DownloadManagerProvider {

    public Context context;
    /**
     * Static, so the directory and database provider of whichever instance first builds the cache
     * decide where it lives, and later instances reuse it.
     */
    public static Cache downloadCache;
    public DatabaseProvider databaseProvider;
    public File downloadDirectory;

    public DownloadManagerProvider(Context context) {
        this.context = context;
    }

    public DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    public synchronized Cache getDownloadCache() {
        synchronized (DownloadManagerProvider.class) {
            if (downloadCache == null) {
                File downloadContentDirectory = new File(getDownloadDirectory(), "ampDownloads");
                // NoOpCacheEvictor never evicts, so downloaded content stays until it is removed
                // explicitly.
                downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
            }
            return downloadCache;
        }
    }

    public File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, in which case
            // app-internal storage is used instead.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

}

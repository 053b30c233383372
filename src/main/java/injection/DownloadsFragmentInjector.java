/*
 * Declares the one method that fills a DownloadsFragment's dependencies.
 */
package injection;

import tv.accedo.one.app.downloads.DownloadsFragment;

public interface DownloadsFragmentInjector {
    void injectFragment(DownloadsFragment fragment);
}

/*
 * Static setters that each assign one dependency to a DownloadsFragment field, so an injector can
 * fill the fragment field by field instead of through a constructor.
 */
package injection;

import dagger.Lazy;

import app.user.UserDataStore;

import billing.ConfigRepository;

import navigation.NavigationListener.NavigationListenerFactory;

import tv.accedo.one.app.downloads.DownloadsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;
import tv.accedo.one.core.plugins.interfaces.DownloadManager;

public final  class DownloadsFragmentSetters {
  /**
   * Each setter overwrites its field every time it runs, and a null argument is stored as it is.
   */
  public static void setAnalytics(
      DownloadsFragment target,
      OneAnalytics analytics
  ) {
      target.analytics = analytics;
  }

  /**
   * The field named downloadsDelegate receives a ConfigRepository, not a type named after
   * downloads.
   */
  public static void setDownloadsDelegate(
      DownloadsFragment target,
      ConfigRepository downloadsDelegate
  ) {
      target.downloadsDelegate = downloadsDelegate;
  }

  /**
   * Stores the Lazy wrapper itself rather than a DownloadManager instance.
   */
  public static void setDownloadManager(
      DownloadsFragment target,
      Lazy<DownloadManager> downloadManager
  ) {
      target.downloadManager = downloadManager;
  }

  /**
   * The target field stores the factory, not a listener built from it.
   */
  public static void setDownloadListener(
      DownloadsFragment target,
      NavigationListenerFactory downloadListener
  ) {
      target.downloadListener = downloadListener;
  }

  public static void setDownloadProvider(
      DownloadsFragment target,
      UserDataStore downloadProvider
  ) {
      target.downloadProvider = downloadProvider;
  }
}

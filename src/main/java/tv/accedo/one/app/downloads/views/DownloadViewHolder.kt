/*
 * Base row holder for the downloads list: a subclass overrides only the bind call matching its
 * item type (download, header or collection), and the other two stay empty no-ops.
 */
package tv.accedo.one.app.downloads.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.accedo.one.app.downloads.DownloadsFragment
import tv.accedo.one.core.plugins.interfaces.DownloadManager

internal abstract class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootView: View = itemView

    open fun bindDownload(oneDownload: DownloadManager.OneDownload) { }

    open fun bindHeader(oneDownloadHeader: DownloadsFragment.OneDownloadHeader) { }

    open fun bindCollection(oneDownloadCollection: DownloadsFragment.OneDownloadCollection) { }
}

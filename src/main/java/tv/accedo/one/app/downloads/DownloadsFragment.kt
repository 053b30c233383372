/*
 * Lists the download manager's downloads in a RecyclerView. rowsOf flattens them into a mixed list
 * of plain downloads, show rows and season headers, which one adapter turns into two holder types.
 * The list and the empty or error text follow two LiveData streams from the manager while the view
 * lives. Tapping a row picks an action by the download's state, and its icon deletes the download.
 * The manager is reached lazily; when get returns null, the screen keeps only its texts and the
 * screen-view event.
 */
package tv.accedo.one.app.downloads

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.bindingContextOf
import app.download.LayoutIds
import app.user.UserDataStore
import app.view.binding.DownloadsItemBinding
import app.view.binding.DownloadsSeasonHeaderBinding
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import dagger.Lazy
import injection.DownloadsComponent
import injection.HiltFragmentBase
import kotlinx.coroutines.launch
import navigation.NavigationListener
import tv.accedo.one.app.downloads.views.DownloadViewHolder
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.imageloader.ResourceLoader.load
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState
import tv.accedo.one.core.plugins.interfaces.DownloadManager.OneDownload

/**
 * The downloads screen ("DOWNLOADS"): the stored items, episodes under their show and season, each
 * with its state. A row pauses or resumes its download, renews an expired or failed one, plays a
 * downloaded one; its icon deletes it.
 */
class DownloadsFragment : HiltFragmentBase(LayoutIds.layoutResource) {
    lateinit var analytics: OneAnalytics
    lateinit var downloadsDelegate: ConfigRepository
    lateinit var downloadManager: Lazy<DownloadManager>
    lateinit var downloadListener: NavigationListener.NavigationListenerFactory
    lateinit var downloadProvider: UserDataStore

    /** A season's heading among a show's episodes. */
    data class OneDownloadHeader(val title: String)

    /** A show of which episodes are downloaded. */
    data class OneDownloadCollection(val show: ContentItem, val episodes: List<OneDownload>)

    /**
     * Belongs to the fragment, so it outlives view recreations; its rows are replaced whole on
     * each emission.
     */
    private val adapter = DownloadsAdapter()

    override fun createComponentManager() = DownloadsComponent.componentManager(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.downloads_title).text = translate("downloads.title")
        val empty = view.findViewById<TextView>(R.id.downloads_empty)
        empty.text = translate("downloads.empty")
        view.findViewById<RecyclerView>(R.id.downloads_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        /**
         * Tracked on every view creation, so coming back to this screen from the back stack counts
         * again.
         */
        analytics.track("screen.view", bindingContextOf(bindingContextOf("screen", mapOf("name" to "DOWNLOADS"))))
        // Without the offline feature there is nothing to list.
        val manager: DownloadManager = downloadManager.get() ?: return
        /**
         * getDownloads is called inside the view's scope, and the observer is tied to
         * viewLifecycleOwner, so it is removed when the view is destroyed.
         */
        viewLifecycleOwner.lifecycleScope.launch {
            manager.getDownloads().observe(viewLifecycleOwner) { downloads ->
                adapter.rows = rowsOf(downloads)
                // The empty text stays visible while an error event is held, even when rows are
                // listed, so a list update does not hide the error message. For example, two
                // downloads plus a failure show both the list and the message.
                empty.visibility = if (downloads.isEmpty() || manager.getLatestErrorEvent().value != null) View.VISIBLE else View.GONE
            }
        }
        manager.getLatestErrorEvent().observe(viewLifecycleOwner) {
            // The error text names the failed item by replacing {title} with its title.
            empty.text = translate("downloads.error").replace("{title}", it.contentItem.title)
            empty.visibility = View.VISIBLE
        }
    }

    /** Items without a show first, then each show with its episodes by season. */
    private fun rowsOf(downloads: List<OneDownload>): List<Any> {
        // A download with an itemRef is an episode of that show; the rest are listed first, in the
        // manager's order.
        val (episodes, items) = downloads.partition { it.metadata.itemRef != null }
        // Shows appear in the order of their first episode, since groupBy keeps the order in which
        // keys are first seen; within a show, seasons are sorted by number. For example, episodes
        // S2E1 then S1E3 of show A give: A's collection row, a Season 1 header, S1E3, a Season 2
        // header, S2E1.
        return items + episodes.groupBy { it.metadata.itemRef!!.id }.values.flatMap { showEpisodes ->
            listOf(OneDownloadCollection(showEpisodes.first().metadata.itemRef!!, showEpisodes)) +
                showEpisodes.groupBy { it.metadata.contentItem.seasonNumber }.toSortedMap().flatMap { (season, inSeason) ->
                    listOf(OneDownloadHeader("${translate("downloads.season")} $season")) + inSeason
                }
        }
    }

    private fun onDownloadClicked(download: OneDownload) {
        val manager = downloadManager.get() ?: return
        val item = download.metadata.contentItem
        // Expired or failed downloads start again, queued or downloading ones pause, paused ones
        // resume, and downloaded ones play through the navigation listener; other states do
        // nothing.
        when (download.state) {
            DownloadState.EXPIRED, DownloadState.FAILED -> manager.download(item)
            DownloadState.QUEUED, DownloadState.DOWNLOADING -> manager.pauseDownload(item.id)
            DownloadState.PAUSED -> manager.resumeDownload(item.id)
            DownloadState.DOWNLOADED ->
                downloadListener.create(requireContext(), findNavController()).onSubmitAction(OneActionPlay.instance(item.id, item.type))
            else -> Unit
        }
    }

    private fun onDeleteClicked(download: OneDownload) {
        val manager = downloadManager.get() ?: return
        // Deletion runs in the view's scope. The list changes only when the manager's downloads
        // LiveData emits again.
        viewLifecycleOwner.lifecycleScope.launch { manager.deleteDownload(download.metadata.contentItem.id) }
    }

    private fun translate(key: String) = BindingContextHolder.context.translate(key)

    private inner class DownloadsAdapter : RecyclerView.Adapter<DownloadViewHolder>() {
        var rows: List<Any> = emptyList()
            set(value) {
                field = value
                // Every emission rebinds the whole list, with no item diffing or change
                // animations.
                notifyDataSetChanged()
            }

        override fun getItemCount() = rows.size

        // Only headers have their own layout; downloads and show collections share the item layout
        // and are told apart in onBindViewHolder.
        override fun getItemViewType(position: Int) = if (rows[position] is OneDownloadHeader) TYPE_HEADER else TYPE_ITEM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_HEADER) {
                SeasonHeaderViewHolder(DownloadsSeasonHeaderBinding.inflate(inflater, parent, false))
            } else {
                DownloadItemViewHolder(DownloadsItemBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
            when (val row = rows[position]) {
                is OneDownload -> holder.bindDownload(row)
                is OneDownloadHeader -> holder.bindHeader(row)
                is OneDownloadCollection -> holder.bindCollection(row)
            }
        }
    }

    private inner class DownloadItemViewHolder(private val binding: DownloadsItemBinding) : DownloadViewHolder(binding.root) {
        override fun bindDownload(oneDownload: DownloadManager.OneDownload) {
            val item = oneDownload.metadata.contentItem
            // The state text key is built from the enum name; for example, DOWNLOADING reads
            // downloads.state.downloading.
            bindTexts(item, translate("downloads.state.${oneDownload.state.name.lowercase()}"))
            val downloading = oneDownload.state == DownloadState.DOWNLOADING
            binding.progressBar.visibility = if (downloading) View.VISIBLE else View.GONE
            // progress is converted with toInt(), which truncates any fraction; for example, 42.9
            // shows as 42.
            binding.progressBar.progress = oneDownload.progress.toInt()
            binding.play.visibility = if (oneDownload.state == DownloadState.DOWNLOADED) View.VISIBLE else View.GONE
            binding.icon.visibility = View.VISIBLE
            binding.icon.setOnClickListener { onDeleteClicked(oneDownload) }
            // The listeners capture this row's download, so a recycled holder acts on the row it
            // was last bound to.
            rootView.setOnClickListener { onDownloadClicked(oneDownload) }
        }

        override fun bindCollection(oneDownloadCollection: OneDownloadCollection) {
            // The state line shows the episode count; for example, three episodes give "3 "
            // followed by the translated downloads.episodes.
            bindTexts(oneDownloadCollection.show, "${oneDownloadCollection.episodes.size} ${translate("downloads.episodes")}")
            binding.progressBar.visibility = View.GONE
            binding.play.visibility = View.GONE
            binding.icon.visibility = View.GONE
            // Holders are recycled, so the click listener is cleared here; otherwise a holder that
            // last showed a download would keep that download's tap action.
            rootView.setOnClickListener(null)
        }

        private fun bindTexts(item: ContentItem, state: String) {
            binding.title.text = item.title
            binding.metadata.text = item.map["year"]?.toString() ?: ""
            binding.state.text = state
            val image = ResourceLoader.resourceFile(rootView.context, item.id)
            // Artwork is read from a file stored per item id; when the file is missing, an empty
            // URL is passed to load.
            binding.imageContent.load(if (image.exists()) Uri.fromFile(image).toString() else "", null, false)
        }
    }

    private class SeasonHeaderViewHolder(private val binding: DownloadsSeasonHeaderBinding) : DownloadViewHolder(binding.root) {
        override fun bindHeader(oneDownloadHeader: OneDownloadHeader) {
            binding.textSeasonHeader.text = oneDownloadHeader.title
        }
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER = 1
    }
}

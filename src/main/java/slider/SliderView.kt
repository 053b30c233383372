/*
 * Shows a container's feed in a horizontal RecyclerView. Pages are fetched from the content
 * repository on the IO dispatcher and appended through SliderItemAdapter on the main thread. bind
 * stores the binding context that loadPage resolves the feed from, so bind has to run before
 * loadFirstPage for the right feed to load. loadFirstPage restarts paging from page 1, and the
 * scroll listener asks for each further page. The loading flag allows only one page request at a
 * time.
 */
package slider

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.factory.ViewFactory
import app.layout.ViewFactoryUtils
import app.ui.ViewUtils
import billing.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiResponse
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate

/**
 * The carousel: its container's feed in a horizontal list, loaded a page at a time as the list
 * nears its end. A failed or empty feed hides the container.
 */
@SuppressLint("ViewConstructor")
class SliderView(
    context: Context,
    private val component: SliderComponent,
    emptyFeedTemplate: ContainerTemplate?,
    private val contentRepository: ContentRepository,
    viewFactory: ViewFactory,
    actionListener: ViewFactory.ActionListener,
    pageProperties: Map<String, Any>,
    containerProperties: Map<String, Any>,
    itemTemplateProperties: Map<String, Any>,
) : RecyclerView(context), ViewFactory.BindableView {

    private val adapter = SliderItemAdapter(
        component, emptyFeedTemplate, viewFactory, actionListener, pageProperties, containerProperties, itemTemplateProperties,
    )
    /**
     * Until bind replaces it, loadPage resolves the feed against this empty context.
     */
    private var bindingContext = BindingContext()
    /**
     * The page the next request asks for. It starts at 1 and goes up by one after each successful
     * page.
     */
    private var nextPage = 1
    /**
     * Set while a request runs so that repeated scroll events don't start a second one.
     */
    private var loading = false
    /**
     * Kept so that loadFirstPage can cancel a request still in flight before it starts over.
     */
    private var pageJob: Job? = null

    init {
        layoutParams = ViewFactoryUtils.createRelativeFlexParams(context, component.relativeSizes, component.margins, component.weight)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setAdapter(adapter)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // A page is asked for only while the adapter shows its footer and the last visible
                // position reaches the last item. For example, with 10 items, position 9 must be
                // visible.
                if (adapter.showFooter && last >= adapter.countItems() - 1) loadPage()
            }
        })
    }

    override suspend fun bind(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        adapter.setBindingContext(bindingContext)
    }

    override fun loadFirstPage() {
        // A cancelled job may never reach its own `loading = false`, so the flag is reset by hand
        // after the cancel.
        pageJob?.cancel()
        loading = false
        nextPage = 1
        loadPage()
    }

    private fun loadPage() {
        if (loading) return
        // When no scope is found, nothing loads and the flag stays false, so a later call can try
        // again.
        val scope = ViewUtils.lifecycleScope(this) ?: return
        loading = true
        pageJob = scope.launch(Dispatchers.Main) {
            // The container's feed template is resolved first, and its result is then resolved
            // again against the same context, with "" as the fallback both times.
            val feed = bindingContext.resolve(bindingContext.resolve("{{container.feed}}", ""), "")
            // For example, if weightSum is closest to 3, the page size is 3 × 2 = 6 items.
            val pageSize = ViewFactoryUtils.getClosestFloat(context, component.weightSum).toInt() * PAGES_AHEAD
            val response = withContext(Dispatchers.IO) { contentRepository.fetchFeed(feed, nextPage, pageSize) }
            if (response is ApiResponse.Success) {
                // Old items stay on screen until the new first page arrives, so a reload doesn't
                // blank the list.
                if (nextPage == 1) adapter.clearItems()
                // A null hasMore counts as false, which hides the footer and stops further paging.
                adapter.addItems(response.data.data, response.data.pageInfo.hasMore == true)
                // The page number advances only on success, so a failed page is asked for again at
                // the next trigger.
                nextPage++
            }
            // This also hides the container when a first page fails, because the adapter is still
            // empty.
            if (adapter.countItems() == 0) {
                ViewUtils.findContainerView(this@SliderView)?.visibility = GONE
            }
            loading = false
        }
    }

    companion object {
        /** A page holds this many screens of items. */
        private const val PAGES_AHEAD = 2
    }
}

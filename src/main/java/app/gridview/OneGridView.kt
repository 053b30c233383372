/*
 * A vertical grid that fetches a paginated feed and lays its items out as GridRowView rows. The
 * rows are not children of this layout: they are inserted as siblings right after the enclosing
 * container view, inside that container's scrolling parent. loadFirstPage marks the grid started
 * and calls loadFeed, which fetches on IO, stores the response and feed context, rebinds the
 * container, then posts showItems to build rows and addNewRows to place them. While the lifecycle
 * is RESUMED, rows are pulled out on detach and put back after layout on attach. A timer
 * re-fetches page 1 only while that page is the whole feed.
 */
package app.gridview

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeLifecycleOwner
import app.binding.emptyBindingContext
import app.ext.whenLaidOut
import app.ext.buildFeedBindingContext
import app.ext.canLoadMore
import app.ext.hasAccounts
import app.layout.ViewFactoryUtils.getGridComponentColumns
import app.layout.ViewFactoryUtils.hasMultipleColumns
import app.layout.ViewFactoryUtils.replaceWithEmptyView
import app.ext.limitItems
import app.factory.ViewFactory
import app.factory.ViewIds
import app.layout.FeedController
import app.layout.ViewFactoryUtils
import logging.AppLogger
import network.ApiResponse
import app.user.UserDataStore
import app.ui.ViewUtils
import tv.accedo.one.dynamicui.components.containers.gridview.OneGridLoader
import billing.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.network.NetworkErrorCodes

class OneGridView(
    context: Context,
    private val s3Config: S3Config,
    private val component: GridComponent,
    private val emptyFeedTemplate: ContainerTemplate?,
    private val contentRepository: ContentRepository,
    private val viewFactory: ViewFactory,
    private val userDataStore: UserDataStore,
    private val actionListener: ViewFactory.ActionListener,
    private val pageProperties: Map<String, Any>,
    private val containerProperties: Map<String, Any>,
    private val itemTemplateProperties: Map<String, Any>
) : LinearLayout(context), ViewFactory.BindableView {

    /**
     * Last successful page. It stays null until a fetch succeeds, and bind and
     * onWindowVisibilityChanged treat null as nothing loaded yet.
     */
    private var pageResponse: PaginatedResponse? = null

    /**
     * Position in rows of the row that had focus when rows were last removed, so addNewRows can
     * focus it again; -1 when no row had focus.
     */
    private var focusedRowIndex: Int = -1
    /**
     * Set by loadFirstPage and never cleared; bind, onFeedUpdated and window visibility changes
     * act only after it is set.
     */
    private var started: Boolean = false

    /**
     * True when the feed text resolved in bind contains "user". On accounts-enabled configs such a
     * feed is loaded only for a logged-in user.
     */
    private var isUserFeed: Boolean = false

    private val feedController: FeedController = FeedController(this, component)
    private val columnCount = ViewFactoryUtils.getClosestFloat(context, component.weightSum).toInt()
    private val isFirstRowFocusable: Boolean = component.hasMultipleColumns(context)

    private var bindingContext: BindingContext = BindingContextHolder.bindingContext
    var feedContext: BindingContext = emptyBindingContext()
        private set

    /**
     * Page size clamped between the column count and 50. With 4 columns, a configured 100 gives 50
     * and a configured 2 gives 4, so one page fills at least one row.
     */
    private val pageSize = s3Config.apiConfiguration.pageSize.coerceIn(columnCount, MAX_PAGE_SIZE)
    private val maxItems = ViewFactoryUtils.getClosestInt(context, component.maxItems, Int.MAX_VALUE)

    /**
     * Rows and pagination loaders in display order. An entry's index decides where it sits after
     * the container view in the scrolling parent.
     */
    private val rows = mutableListOf<ViewGroup>()

    /**
     * Login state seen at the last bind, compared on the next bind to detect a login.
     */
    private var wasUserLoggedIn = userDataStore.isLoggedIn
    private val isS3Enabled = s3Config.hasAccounts()

    /**
     * refreshRate is in minutes: "5" gives 300000 ms. A missing or non-integer value gives 0,
     * which disables refresh.
     */
    private val refreshIntervalMillis: Long = containerProperties["refreshRate"]?.toString()?.toIntOrNull()?.let { it * 60_000L } ?: 0L

    /**
     * Refresh reloads page 1 without hiding the grid on error, so a failed refresh keeps the old
     * content and is scheduled again.
     */
    private val refreshRunnable = Runnable { loadFeed(pageNumber = 1, shouldHideFeedOnError = false) }

    init {
        id = View.generateViewId()
        layoutParams = ViewFactoryUtils.createRelativeFlexParams(context, component.relativeSizes, component.margins, component.weight)
        orientation = LinearLayout.VERTICAL

        // Placeholder rows before any data arrives: 3 columns give 1 row, 1 column gives 3, and 4
        // or more columns still give 1.
        val rowsToGenerate = (EMPTY_ROWS_TO_ACT_LIKE_AN_EMPTY_VIEW - component.getGridComponentColumns(context)).coerceAtLeast(1)
        (1..rowsToGenerate).forEach { index ->
            val row = GridRowView(context)
            row.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Only the first placeholder row may take focus itself, and only when the grid has
            // several columns.
            row.bind(
                gridComponent = component,
                emptyFeedTemplate = emptyFeedTemplate,
                parentId = hashCode(),
                viewFactory = viewFactory,
                actionListener = actionListener,
                shouldSelfFocus = isFirstRowFocusable && index == 1,
                pageProperties = pageProperties,
                containerProperties = containerProperties,
                itemTemplateProperties = itemTemplateProperties
            )
            if (index == rowsToGenerate) { // The last row gets no margins
                (row.layoutParams as? MarginLayoutParams)?.setMargins(0, 0, 0, 0)
            }
            rows.add(row)
        }
    }

    /**
     * Detaches every row from the scrolling parent but keeps them in rows, so addNewRows can
     * reinsert them. If the container or its parent is missing, it returns before recording focus.
     */
    private fun removeAllRows() {
        AppLogger.info("Removing all rows.")
        val containerView = ViewUtils.findContainerView(this)
        val scrollingContent = containerView?.parent as? ViewGroup ?: return

        // Must run before the removals, because a removed row no longer reports focus.
        focusedRowIndex = rows.indexOfFirst { it.hasFocus() }

        for (row in rows) {
            scrollingContent.removeView(row)
        }
    }

    private fun scheduleRefresh() {
        // Cancelling first keeps repeated calls from stacking two pending refreshes.
        cancelRefresh()
        val pageInfo = pageResponse?.pageInfo
        // Refresh needs page 1 with hasMore not true. Page 1 with hasMore false or null refreshes;
        // page 2, or page 1 with hasMore true, does not.
        val disabledByCondition = pageInfo == null || (pageInfo.page != 1 || pageInfo.hasMore == true)
        if (refreshIntervalMillis > 0L && !disabledByCondition) {
            postDelayed(refreshRunnable, refreshIntervalMillis)
        }
    }

    fun cancelRefresh() {
        removeCallbacks(refreshRunnable)
    }

    override fun onFeedUpdated() {
        this.feedController.onFeedUpdated()

        if (this.started) {
            val pageInfo = pageResponse?.pageInfo
            // A missing pageInfo counts as loadable; only no response at all, or a total of 0,
            // hides the container.
            val canLoad = pageResponse != null && (pageInfo == null || pageInfo.total != 0)
            if (!canLoad) {
                ViewUtils.findContainerView(this)?.visibility = View.GONE
            }
        }
    }

    override suspend fun bind(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        // The feed string is checked for "user" as it comes from the container template.
        val feed = bindingContext.resolve("{{container.feed}}")
        this.isUserFeed = feed.contains("user")
        this.feedController.bindContainer(bindingContext)

        if (isS3Enabled) {
            // The local keeps the previous state while the field is updated at once, so the next
            // bind compares against this one.
            val wasUserLoggedIn = wasUserLoggedIn
            val isUserLoggedIn = userDataStore.isLoggedIn
            this.wasUserLoggedIn = isUserLoggedIn

            if (this.isUserFeed) {
                // Reloads only on a logout-to-login change after the grid has started. A
                // logged-out user feed hides its container instead.
                if (this.started && wasUserLoggedIn != isUserLoggedIn && isUserLoggedIn) {
                    loadFirstPage()
                } else if (!isUserLoggedIn) {
                    ViewUtils.findContainerView(this)?.visibility = View.GONE
                }
            }
        }

        // Covers a start whose first fetch never succeeded, for example when a user feed was
        // skipped before login.
        if (this.started && this.pageResponse == null) {
            loadFirstPage()
        }
    }

    override fun loadFirstPage() {
        this.started = true
        // On accounts-enabled configs a user feed waits for login. started is still set, so a
        // later login in bind triggers the load.
        if (!isS3Enabled || wasUserLoggedIn || !isUserFeed) {
            loadFeed(pageNumber = 1)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        when (ViewTreeLifecycleOwner.get(this)?.lifecycle?.currentState) {
            Lifecycle.State.RESUMED -> {
                // Waits for layout so measured sizes and offsets are valid for addNewRows. It
                // rechecks attachment because the view may detach before layout ends.
                whenLaidOut {
                    if (isAttachedToWindow) {
                        removeAllRows()
                        addNewRows()
                    }
                }
            }
            else -> Unit
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        when (ViewTreeLifecycleOwner.get(this)?.lifecycle?.currentState) {
            Lifecycle.State.RESUMED -> {
                // Rows live in the scrolling parent, not in this view, so they must be removed
                // there when the grid leaves.
                removeAllRows()
            }
            else -> Unit
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // When the window becomes visible after start, the grid fetches if nothing has loaded yet,
        // otherwise it resumes the refresh timer. Any other case cancels the timer.
        if (visibility == View.VISIBLE && this.started) {
            if (this.pageResponse == null) {
                loadFirstPage()
            } else {
                scheduleRefresh()
            }
        } else {
            cancelRefresh()
        }
    }

    private suspend fun showItems(paginatedResponse: PaginatedResponse) {
        val pageInfo = paginatedResponse.pageInfo
        // Items are capped by maxItems before any row is built.
        val newItems = paginatedResponse.limitItems(maxItems)

        if (newItems.isEmpty()) {
            AppLogger.info("There aren't any new items.")
            hideContainer()
            return
        } else {
            AppLogger.info("There are ${newItems.size} new items${if (paginatedResponse.canLoadMore(maxItems)) ", with more pages to fetch." else ". That's all, no more pages to fetch."}")
        }

        // Page 1 replaces every row, including the placeholders. Later pages only remove the old
        // loader and append to the existing rows.
        if (pageInfo.page == 1) {
            removeAllRows()
            rows.clear()
        } else {
            val rootView = ViewUtils.findContainerView(this)?.parent as? ViewGroup
            rows.filterIsInstance<OneGridLoader>().forEach {
                rootView?.removeView(it)
                rows.remove(it)
            }
        }

        // Filling continues in the last row when it is a GridRowView; a trailing loader or an
        // empty list gives null.
        var currentRow = rows.lastOrNull() as? GridRowView

        // A new row starts when there is no current row or it is full, so 10 items in 4 columns
        // from empty give rows of 4, 4 and 2.
        newItems.forEachIndexed { itemIndex, gridItem ->
            if (currentRow?.isFull() != false) {
                val newRow = GridRowView(context)
                newRow.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // Only the very first row built on an empty grid may focus itself.
                newRow.bind(
                    gridComponent = component,
                    emptyFeedTemplate = emptyFeedTemplate,
                    parentId = hashCode(),
                    viewFactory = viewFactory,
                    actionListener = actionListener,
                    shouldSelfFocus = isFirstRowFocusable && rows.isEmpty() && currentRow == null,
                    pageProperties = pageProperties,
                    containerProperties = containerProperties,
                    itemTemplateProperties = itemTemplateProperties
                )
                // The tags let code that gets the row read the grid component and the current feed
                // context.
                newRow.setTag(ViewIds.componentTag, component)
                newRow.setTag(ViewIds.feedContextTag, feedContext)
                newRow.bind(bindingContext)

                rows.add(newRow)
                currentRow = newRow
            }
            // Position of the item in the whole feed: page 3 with page size 20 and itemIndex 5
            // gives 45.
            val realIndex = (pageInfo.page - 1) * pageInfo.pageSize + itemIndex
            currentRow?.bindItem(realIndex, gridItem)
        }

        // Add a pagination item if there are more pages to fetch.
        if (paginatedResponse.canLoadMore(maxItems)) {
            val pageLoaderView = OneGridLoader(context)
            // The loader gets this grid and the next page number, and goes last in rows.
            pageLoaderView.setPageInfo(this, pageInfo.page + 1)
            rows.add(pageLoaderView)
        } else {
            (currentRow?.layoutParams as? MarginLayoutParams)?.setMargins(0, 0, 0, 0) // The last row gets no margins
        }

        addNewRows()
    }

    /**
     * Places every unparented entry of rows into the scrolling parent after the container view.
     * Each check below must pass, or nothing is placed.
     */
    private fun addNewRows() {
        val containerView = ViewUtils.findContainerView(this)
        if (containerView == null) {
            AppLogger.info("Failed to add new rows, containerView is not available.")
            return
        }

        val scrollingContent = containerView.parent as? ViewGroup
        if (scrollingContent == null) {
            AppLogger.info("Failed to add new rows, scrollingParent is not available.")
            return
        }

        if (!isAttachedToWindow) {
            AppLogger.info("Failed to add new rows, the view isn't attached to a window.")
            return
        }

        if (rows.isEmpty()) {
            AppLogger.info("Failed to add new rows, existing rows are empty.")
            return
        }

        // Bounds of this grid in the container view's coordinates
        val gridRect = Rect()
        getDrawingRect(gridRect)
        // Converts the grid's bounds into the container's coordinates, so left, right and top are
        // offsets inside the container.
        containerView.offsetDescendantRectToMyCoords(this, gridRect)

        // Rows are shifted up so they line up right below the grid inside the container
        val spaceBelowGrid = containerView.measuredHeight - gridRect.top - measuredHeight
        // The space below the grid inside the container plus the container's bottom margin. Rows
        // are shifted up by this much so they appear right under the grid instead of under the
        // container.
        val hiddenHeight = spaceBelowGrid + ((containerView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)

        val containerIndex = scrollingContent.indexOfChild(containerView)

        val indicesAdded = mutableListOf<Int>()

        rows.forEachIndexed { index, row ->
            if (row.parent == null) {
                // Side padding matches the grid's inset within the container, so rows line up with
                // the grid horizontally.
                row.setPadding(gridRect.left, 0, containerView.measuredWidth - gridRect.right, 0)
                row.translationY = -hiddenHeight.toFloat()
                // rows[i] goes right after the container: with the container at child 2, rows[0]
                // goes to 3. Rows that already have a parent are skipped and keep their place.
                val newChildIndex = containerIndex + index + 1
                indicesAdded.add(newChildIndex)
                scrollingContent.addView(row, newChildIndex)
                if (index == focusedRowIndex) {
                    row.requestFocus()
                }
            }
        }

        // Log the added indices in a single line.
        if (indicesAdded.isNotEmpty()) {
            AppLogger.info("Adding new row(s) to index(es): ${indicesAdded.joinToString()}.")
        }
    }

    /**
     * Rebuilds on Main: drops every row and puts the empty view in place of the grid. It returns
     * null when no lifecycle scope is found.
     */
    private fun hideContainer() = ViewUtils.lifecycleScope(this)?.launch(Dispatchers.Main) {
        removeAllRows()
        rows.clear()
        this@OneGridView.replaceWithEmptyView(
            component = component,
            emptyFeedTemplate = emptyFeedTemplate,
            bindingContext = bindingContext,
            feedContext = feedContext,
            viewFactory = viewFactory,
            actionListener = actionListener,
            pageProperties = pageProperties,
            containerProperties = containerProperties,
            itemTemplateProperties = itemTemplateProperties
        )
    }

    /**
     * Returns null and loads nothing when no lifecycle scope is found.
     */
    fun loadFeed(pageNumber: Int, shouldHideFeedOnError: Boolean = true): Job? = ViewUtils.lifecycleScope(this)?.launch(Dispatchers.Main) {
        AppLogger.info("Loading feed for page $pageNumber")
        val unresolvedFeed = bindingContext.resolve("{{container.feed}}")
        // The first resolve yields the feed template string and the second fills in its bindings.
        val resolvedFeed = bindingContext.resolve(unresolvedFeed)

        // Fetch the new page of content
        val pageResponse = withContext(Dispatchers.IO) {
            contentRepository.fetchFeed(resolvedFeed, pageNumber, pageSize)
        }

        // Start showing the new content.
        when (pageResponse) {
            is ApiResponse.Success -> {
                // Identical data still updates the stored response, feed context and timer, but
                // skips the rebind and row rebuild below.
                val sameContent = this@OneGridView.pageResponse != null &&
                        this@OneGridView.pageResponse!!.data == pageResponse.value.data
                this@OneGridView.pageResponse = pageResponse.value
                this@OneGridView.feedContext = pageResponse.value.buildFeedBindingContext(resolvedFeed)
                scheduleRefresh()
                if (!sameContent) {
                    ViewUtils.findContainerView(this@OneGridView)?.also { container ->
                        container.setTag(ViewIds.feedContextTag, feedContext)
                        (container as? ViewFactory.BindableView)?.apply {
                            // The container is rebound with the feed context merged in, so its
                            // bindings can read feed values.
                            val context = bindingContext.merge(feedContext)
                            bind(context)
                            onFeedUpdated()
                        }
                    }
                    // Posting runs showItems after the container's rebind and onFeedUpdated have
                    // finished.
                    post {
                        ViewUtils.lifecycleScope(this@OneGridView)?.launch(Dispatchers.Main) {
                            showItems(pageResponse.value)
                        }
                    }
                } else {
                    AppLogger.warn("The new feed content is the same as the old one")
                }
            }
            is ApiResponse.Error -> {
                // On NO_CONNECTION the grid is left as it is and no refresh is scheduled. Other
                // errors hide the grid, or, during a refresh, schedule the next attempt.
                if (pageResponse.code != NetworkErrorCodes.NO_CONNECTION) {
                    if (shouldHideFeedOnError) {
                        hideContainer()
                    } else {
                        scheduleRefresh()
                    }
                }
                AppLogger.warn("Failed to get feed for Grid (${component.id})")
            }
        }
    }

    companion object {
        /**
         * Rows start at this minus the column count, and at least one.
         */
        private const val EMPTY_ROWS_TO_ACT_LIKE_AN_EMPTY_VIEW = 4
        private const val MAX_PAGE_SIZE = 50
    }
}

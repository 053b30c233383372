/*
 * A vertical layout that shows a scrollable row of tabs, one per item of a loaded feed, and below
 * it the one view built for the selected tab. When activated, it resolves the feed config from its
 * binding context and loads it on the IO dispatcher. On success it adds the feed's collection and
 * page info to the context and rebuilds the tabs. Selecting a tab takes that index's view from a
 * cache, or creates it, and swaps it in under the tab row. A newly created view is rebound with a
 * container map whose feed is replaced by the tab item's resolved feed.
 */
package app.tabs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.binding.BindingException
import app.binding.singletonMap
import network.ApiResponse
import app.ext.getValueByKeyPath
import app.ext.whenLaidOut
import app.ext.dpToPx
import app.ext.findDescendantOfType
import app.ext.stringToColor
import app.factory.ViewFactory
import app.factory.ViewIds
import app.layout.FeedController
import app.layout.ViewFactoryUtils
import logging.AppLogger
import app.ui.TabStyles
import app.ui.ViewUtils
import app.view.util.children
import billing.ContentRepository
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.config.OneConfig
import tv.accedo.one.core.model.content.ContentItem

class MultiViewContainer(
    context: Context,
    private val config: OneConfig,
    private val component: MultiViewComponent,
    private val emptyFeedTemplate: ContainerTemplate?,
    private val contentRepository: ContentRepository,
    private val viewFactory: ViewFactory,
    private val actionListener: ViewFactory.ActionListener,
    private val pageProperties: Map<String, Any?>,
    private val containerProperties: Map<String, Any?>,
    private val itemTemplateProperties: Map<String, Any?>
) : LinearLayoutCompat(context), ViewFactory.BindableView {
    /**
     * The tab content view currently added below the tab row; it is removed before another is
     * added, so at most one is shown.
     */
    private var selectedView: View? = null
    /**
     * Filled from saved state. Only a value above zero makes populateTabs reselect a tab, because
     * tab 0 is already selected when the first tab is added.
     */
    private var selectedTabPosition: Int = 0
    /**
     * Stays null until a load succeeds; bind and onWindowVisibilityChanged treat null as a reason
     * to load again.
     */
    private var feedItems: List<ContentItem>? = null
    /**
     * Replaced on every bind and extended with the feed data after each successful load.
     */
    private var bindingContext: BindingContext = BindingContext()
    /**
     * Set by onActivated and not reset anywhere in this class, so later binds and visibility
     * changes can retry a load that has not yet produced items.
     */
    private var loadPending: Boolean = false

    /**
     * Tab content views keyed by tab index, so switching back to a tab reuses its view instead of
     * building it again.
     */
    private val viewCache = SparseArray<View>()
    /**
     * Holds the items in tab order; showTab reads it by tab position, so it must match the tabs
     * one-to-one.
     */
    private val contentItems: MutableList<ContentItem> = mutableListOf()
    private val tabLayout = FocusableTabLayout(context)
    private val bindingHelper = FeedController(this, component)

    init {
        id = component.id.stringToColor()
        layoutParams = ViewFactoryUtils.createRelativeFlexParams(
            context,
            component.relativeSizes,
            component.margins,
            component.weight
        )
        orientation = VERTICAL
        // Each side uses the component padding resolved by getClosestInt, defaulting to 0, and
        // converted from dp to pixels.
        setPadding(
            context.dpToPx(
                ViewFactoryUtils.getClosestInt(
                    context,
                    component.paddings.left,
                    0
                )
            ),
            context.dpToPx(
                ViewFactoryUtils.getClosestInt(
                    context,
                    component.paddings.top,
                    0
                )
            ),
            context.dpToPx(
                ViewFactoryUtils.getClosestInt(
                    context,
                    component.paddings.right,
                    0
                )
            ),
            context.dpToPx(
                ViewFactoryUtils.getClosestInt(
                    context,
                    component.paddings.bottom,
                    0
                )
            )
        )
        tabLayout.tag = component.id
        tabLayout.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.START
        // There is no ripple and no indicator; the selected look comes from the line backgrounds
        // set on each tab view in populateTabs.
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.background = TabStyles.background(context)
        tabLayout.tabRippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
        tabLayout.setSelectedTabIndicator(null)
        // The tab row is the first child, and the selected content view is added after it, so it
        // sits below in this vertical layout.
        addView(tabLayout)
    }

    /**
     * Rebuilds the tabs from items and registers the listener before adding tabs. TabLayout
     * selects the first tab added to an empty layout, so showTab(0) runs during this call.
     */
    fun populateTabs(bindingContext: BindingContext, items: List<ContentItem>) {
        // Clearing first stops repeated loads from stacking duplicate tabs, listeners and items.
        clearTabs()
        contentItems += items
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // If this view is not yet attached, the content view is created only after layout,
                // through whenLaidOut.
                if (parent != null && isAttachedToWindow) {
                    showTab(bindingContext, tab.position)
                } else {
                    this@MultiViewContainer.whenLaidOut {
                        showTab(bindingContext, tab.position)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Each title is viewTitle resolved against the context extended with that item, and the
        // same string is passed as the fallback.
        items.forEach { contentItem ->
            val title = bindingContext.extend(contentItem)
                .resolve(component.viewTitle, component.viewTitle)
            val tab = tabLayout.newTab()
            val textView = AppCompatCheckedTextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setPadding(context.dpToPx(30), 0, context.dpToPx(30), 0)
                gravity = Gravity.CENTER
                isFocusable = true
                // Lets the text take the tab view's selected and pressed states, so the color
                // state list from TabStyles can react to selection.
                isDuplicateParentStateEnabled = true
                text = title
                setTextColor(TabStyles.textColor(context))
            }
            tabLayout.addTab(tab.setCustomView(textView))
        }
        ((tabLayout.children.firstOrNull() as? ViewGroup)?.children
            ?.filterIsInstance<TabLayout.TabView>()
            ?.forEach { item ->
                val textView = item.findDescendantOfType(AppCompatCheckedTextView::class.java)
                // The text view's padding becomes the inset of the line background, so the line
                // lines up with the text. If no text view is found, the inset is zero on every
                // side.
                val rect = Rect(
                    textView?.paddingLeft ?: 0,
                    textView?.paddingTop ?: 0,
                    textView?.paddingRight ?: 0,
                    textView?.paddingBottom ?: 0
                )
                item.background = TabStyles.lineBackground(
                    context,
                    "LINE",
                    rect
                )
            })
        // Only templated keys are resolved before the key path lookup
        val itemSearchParamsPath = if ("itemSearchParams".startsWith("{{")) {
            bindingContext.resolve("itemSearchParams")
        } else {
            "itemSearchParams"
        }
        // The path is split on dots and looked up in the context data; a missing value, or one
        // that is not an ItemSearchParams, gives null.
        val itemSearchParams = bindingContext.data.getValueByKeyPath(
            itemSearchParamsPath
                .split(".")
        ) as? ItemSearchParams

        // A restored position wins. Otherwise the first item whose season matches is used: with
        // seasons 1, 2, 3 and search season 2, the index is 1. No match gives -1.
        val matchedIndex = when {
            selectedTabPosition > 0 -> {
                selectedTabPosition
            }

            itemSearchParams != null && itemSearchParams.season > 0 -> {
                items.indexOfFirst { it.seasonNumber == itemSearchParams.season }
            }

            else -> -1
        }
        // Indexes of 0 or less are skipped because tab 0 is already selected. getTabAt returns
        // null for an index past the last tab, so nothing is then selected.
        if (matchedIndex > 0) {
            viewCache.clear()
            (tabLayout.getTabAt(matchedIndex))?.select()
        }
    }

    /**
     * Resets all tab state, including the shown view, cache, tabs, listeners and items, so
     * populateTabs starts from empty.
     */
    private fun clearTabs() {
        selectedView?.let { removeView(it) }
        selectedView = null
        viewCache.clear()
        tabLayout.removeAllTabs()
        tabLayout.clearOnTabSelectedListeners()
        contentItems.clear()
    }

    /**
     * Resolves "{{container.feed}}" to a config, then resolves that result again so templates
     * inside it are filled. The try covers only these resolves; the launched block runs later
     * outside it.
     */
    private fun loadFeed() {
        try {
            val rawFeedConfig = bindingContext.resolve("{{container.feed}}")
            val feedConfig = bindingContext.resolve(rawFeedConfig)
            // Without a lifecycle scope nothing is launched. A response that is not Success leaves
            // feedItems null, so the next bind or visibility change tries again.
            ViewUtils.lifecycleScope(this)?.launch(Dispatchers.Main) {
                val response = withContext(Dispatchers.IO) {
                    contentRepository.load(feedConfig)
                }
                if (response is ApiResponse.Success) {
                    feedItems = response.value.data
                    // Feed data goes under the key "feed" so that tab titles and later binds can
                    // reference it.
                    bindingContext =
                        bindingContext.extend(
                            "feed".singletonMap(
                                mapOf(
                                    "collection" to response.value.collection,
                                    "pageInfo" to response.value.pageInfo
                                )
                            )
                        )
                    populateTabs(bindingContext, response.value.data)
                }
            }
        } catch (e: BindingException) {
            AppLogger.error(
                e,
                "Lookup for container.feed from bindingContext failed!"
            )
        }
    }

    fun showTab(bindingContext: BindingContext, index: Int) {
        // Checked before the lookup below inserts the new view, so a cached view counts as not
        // new.
        val isNewView = !(viewCache.indexOfKey(index) >= 0)
        val tabView = viewCache[index] ?: viewFactory.createView(
            context,
            component.component,
            emptyFeedTemplate,
            actionListener,
            pageProperties,
            containerProperties,
            itemTemplateProperties
        )
            .also { viewCache.put(index, it) }
        // Remove the previously selected view (if any)
        selectedView?.let {
            // Removed without requesting layout; the addView that follows triggers the layout
            // pass.
            removeViewInLayout(it)
            selectedView = null
        }
        selectedView = tabView
        // The new layout params copy margins from the child's existing MarginLayoutParams.
        addView(tabView, LayoutParams(tabView.layoutParams as? MarginLayoutParams))

        // Only a freshly created view is bound with the tab's feed; a cached view keeps its
        // earlier binding.
        if (isNewView) {
            // Get parent container view to copy property from to this.component via container properties
            ViewUtils.lifecycleScope(this)?.launch(Dispatchers.Main) {
                try {
                    // The component's feed template is resolved against this tab's content item.
                    val resolvedFeed =
                        bindingContext
                            .extend(contentItems[index])
                            .resolve(this@MultiViewContainer.component.feed)
                    val containerPath = if ("container".startsWith("{{")) {
                        bindingContext.resolve("container")
                    } else {
                        "container"
                    }
                    // The current container map is copied so its feed can be replaced without
                    // changing the map held in bindingContext.
                    val currentContainerMap = (bindingContext.data.getValueByKeyPath(
                        containerPath.split(".")
                    ) as? Map<String, Any?>
                        ?: throw BindingException("KeyPath lookup for path 'container' has failed."))
                        .toMutableMap()
                    currentContainerMap["feed"] = resolvedFeed
                    // Replace previous container data feed url with
                    // the matching recycle view data url.
                    val parentComponentView = ViewUtils.findContainerView(this@MultiViewContainer)
                    val parentComponent = parentComponentView?.getTag(ViewIds.componentTag)
                    // The parent container's tag is swapped for a copy whose data holds this tab's
                    // feed, so a rebind of the parent uses it.
                    if (parentComponent is ContainerComponent) {
                        val newParentComponent: ContainerComponent = parentComponent.copy(data = ContainerComponent.Data(resolvedFeed))

                        // Set parent container tag to rebind the view
                        ViewUtils.findContainerView(this@MultiViewContainer)?.setTag(ViewIds.componentTag, newParentComponent)
                    }

                    // Now merge feed (recycle view) data to container and rebind
                    // with the updated binding context.
                    val bindableView = tabView as? ViewFactory.BindableView ?: return@launch
                    val updatedBindingContext = bindingContext.extend(
                        "container".singletonMap(currentContainerMap)
                    )
                    // The view is unbound, bound with the new container map and then activated, so
                    // it fetches with the replaced feed.
                    bindableView.unbind()
                    bindableView.bind(updatedBindingContext)
                    bindableView.onActivated()
                } catch (e: BindingException) {
                    // A missing container map also lands here; the view stays shown but is not
                    // rebound.
                    AppLogger.warn("bindTo for OneMultiView failed - couldn't find parent container Bindable")
                }
            }
        }
    }

    /**
     * Unbinds the feed controller and the shown tab view; cached views that are not shown are left
     * as they are.
     */
    override fun unbind() {
        bindingHelper.unbind()
        (selectedView as? ViewFactory.BindableView)?.unbind()
    }

    override suspend fun bind(bindingContext: BindingContext) {
        // Stored so a later loadFeed resolves against this context.
        this.bindingContext = bindingContext
        bindingHelper.bind(bindingContext)

        (selectedView as? ViewFactory.BindableView)?.let {
            it.bind(bindingContext)
        }

        // Covers activation that happened before a context was available, when the first load
        // found nothing to resolve.
        if (loadPending && feedItems == null) {
            onActivated()
        }
    }

    override fun onActivated() {
        super.onActivated()
        // Marks that a load is wanted, so bind and visibility changes can retry it while feedItems
        // is still null.
        loadPending = true
        loadFeed()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var restoredState: Parcelable? = state
        if (restoredState is Bundle) {
            // Stored before tabs exist, so the next populateTabs can reselect this position.
            this.selectedTabPosition = restoredState.getInt("selectedTabPosition", 0)
            restoredState = restoredState.getParcelable("superState")
        }
        super.onRestoreInstanceState(restoredState)
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            // Saves the live selection from the tab row, not selectedTabPosition, so a user's
            // choice survives recreation.
            putInt("selectedTabPosition", tabLayout.selectedTabPosition)
            putParcelable("superState", super.onSaveInstanceState())
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Retries the load when the window becomes visible, if activation already asked for one
        // and no items have arrived.
        if (visibility == View.VISIBLE && feedItems == null && loadPending) {
            loadFeed()
        }
    }
}

/*
 * Shows one server-defined page: it reads the page arguments, waits for the app-wide loaded event,
 * asks PageViewModel to load, and on success builds a layered BindingContext and binds the
 * response into the OnePageView. On error it fills the no-result view instead. pageComponent,
 * bindingContext, savedScrollY and binding are shared state between the observers, showPage and
 * releaseViews. A null pageComponent means that no page is bound, so the next success or loaded
 * event rebinds. Callbacks are registered in onAttach and unregistered in onDetach, and the
 * observers are set up in onViewCreated only when pageId is not blank.
 */
package tv.accedo.one.app.page

import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.FocusFinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import javax.inject.Inject

import base.BaseFragment
import base.PageArgs

import app.binding.bindingContextOf
import app.binding.emptyBindingContext

import billing.ConfigRepository

import databinding.FragmentPageBinding

import app.factory.ViewFactory

import focus.FocusableItem

import fo.isNavBackStackEmpty
import fo.handleChildNetworkErrorActions
import fo.showChildNetworkError
import fo.showSplash

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.AppLogger

import navigation.NavigationListener

import network.ApiResponse

import app.ext.colorOf
import app.ext.deviceKey
import app.ext.hasTopBar
import app.ext.hasTveAccount
import app.ext.isTv
import app.ext.resolveMenuItem
import app.ext.setPaddingTop
import app.layout.ViewFactoryUtils

import widget.TemporaryFocusView

import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.customview.OneNavigationBar
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.databinding.TemplateContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.components.complex.PageComponent
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.components.template.PageTemplate
import tv.accedo.one.core.model.components.template.toBindable
import tv.accedo.one.core.model.config.Style
import tv.accedo.one.core.model.config.TvMenu
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.dynamicui.components.page.OnePageView

import com.hallmarkchannel.awe.R

/**
 * Implements ComponentCallbacks2 so that the activity can deliver onTrimMemory to it once onAttach
 * has registered it.
 */
class PageFragment : BaseFragment(), ComponentCallbacks2 {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    @Inject
    lateinit var viewFactory: ViewFactory

    /**
     * Built on first use from requireContext and findNavController, so it must first be read while
     * the fragment is attached inside a navigation host.
     */
    private val navigatorLazy by lazy {
        navigationListenerFactory.create(requireContext(), findNavController())
    }
    private val viewModelLazy: PageViewModel by viewModels()
    /**
     * Each optional argument falls back to null if reading or casting it throws. pageId has no
     * fallback, so a missing pageId throws on first access, which happens in onViewCreated.
     */
    private val argsLazy: PageArgs by lazy {
        val contentItem = try {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            ContentItem(arguments?.get("contentItem") as HashMap<String, Any>)
        } catch (e: Exception) {
            null
        }
        val pageId = arguments?.getString("pageId")!!
        val itemId = arguments?.getString("itemId")
        val itemType = arguments?.getString("itemType")
        val itemSearchParams = try {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Parcelable>("itemSearchParams") as? ItemSearchParams
        } catch (e: Exception) {
            null
        }
        PageArgs(pageId, itemId, itemType, itemSearchParams, contentItem)
    }

    /**
     * Compared by id in the pageState observer, so a second success for the same page does not
     * rebuild the context or rebind the view.
     */
    private var pageComponent: PageComponent? = null
    /**
     * Captured from the page view in releaseViews and applied after the next bind in
     * scrollAndHideNavBar.
     */
    private var savedScrollY: Int = 0

    /**
     * Kept after the view is destroyed, so onCreateView hands back the same view tree. It is
     * cleared only by releaseViews.
     */
    private var binding: FragmentPageBinding? = null

    private var bindingContext: BindingContext = emptyBindingContext()

    /**
     * Picks the template for this device's key. It is null before a page has arrived or while
     * there is no context.
     */
    private val currentTemplate: PageTemplate?
        get() = context?.let { ctx ->
            pageComponent?.pageTemplates?.template?.get(ctx.deviceKey)
        }

    /**
     * Only the exact string "true" counts. "True" or a boolean whose toString differs gives false.
     */
    private fun shouldNotOverlapTop(): Boolean {
        return currentTemplate?.properties?.get("topContainerShouldNotOverlap")?.toString() == "true"
    }

    /**
     * Loading clears the error, the spinner state, the page views and pageComponent, so the next
     * success rebinds even when the page id is unchanged. The flag is always passed on to the view
     * model.
     */
    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            binding?.noResultView?.visibility = View.GONE
            binding?.loadingSpinner?.visibility = View.VISIBLE
            binding?.pageView?.removeAllViews()
            pageComponent = null
        }
        viewModelLazy.load(argsLazy, loading)
    }

    /**
     * hasBackStack holds the result of isNavBackStackEmpty. The TVE logo is set only when the
     * config has a TVE account and that call returns true.
     */
    private fun configureNavBar(bar: OneNavigationBar) {
        val style = resolveNavBarStyle(currentTemplate)
        bar.applyStyle(style)
        bar.setCenter(style.center, bindingContext)
        val hasBackStack = requireActivity().isNavBackStackEmpty()
        if (configRepository.s3ConfigOrDefault.hasTveAccount() && hasBackStack) {
            bar.setLogo(NavBar.NavBarStyle.TVE_LOGO, BindingContextHolder.context)
        }
    }

    /**
     * Called from onDetach and onTrimMemory. Clearing binding makes the next onCreateView inflate
     * a new view, and clearing pageComponent forces the next result to rebind.
     */
    private fun releaseViews() {
        savedScrollY = binding?.pageView?.scrollY ?: 0
        binding = null
        pageComponent = null
    }

    /**
     * There are three cases. If isNavBackStackEmpty is true and nothing has focus, focus goes to
     * the next view down in the page. If it is false, focus goes to the first FocusableItem,
     * otherwise to the current focus or a temporary holder. If it is true and something already
     * has focus, nothing changes.
     */
    private fun restoreFocus() {
        binding?.pageView ?: return
        val hasBackStack = requireActivity().isNavBackStackEmpty()
        var focused = activity?.window?.decorView?.findFocus()
        val focusedFragment = focused?.let { view ->
            try {
                FragmentManager.findFragment<Fragment>(view)
            } catch (e: Exception) {
                null
            }
        }

        val view = if (hasBackStack && focused == null) {
            FocusFinder.getInstance().findNextFocus(binding?.pageView, null, View.FOCUS_DOWN)
        } else if (!hasBackStack) {
            val focusables = binding?.pageView?.getFocusables(View.FOCUS_DOWN)
                ?.filterIsInstance<FocusableItem>()
            if (!focusables.isNullOrEmpty()) {
                focusables.first() as View
            } else {
                // The temporary holder is added only when the focused view is detached, absent, or
                // belongs to a fragment being removed. Otherwise the existing focus is requested
                // again.
                if (focused?.parent == null || focusedFragment?.isRemoving == true) {
                    // Fall back to a temporary focus holder placed at the top of the page
                    val dummyView = TemporaryFocusView(requireContext()).apply {
                        nextFocusUpId = id
                        temporary = true
                    }
                    focused = dummyView
                    (this.view as? FrameLayout)?.addView(
                        dummyView,
                        FrameLayout.LayoutParams(10, 2).apply {
                            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        }
                    )
                }
                focused
            }
        } else {
            null
        }
        view?.requestFocus()
    }

    /**
     * All three observers use viewLifecycleOwner, so they stop when the view is destroyed and are
     * added again on the next onViewCreated.
     */
    private fun observeViewModels(savedInstanceState: Bundle?) {
        OneApplication.events().observe(viewLifecycleOwner) { loaded ->
            if (loaded) {
                // With no page held, the app event (the one held already, or a later one) loads the
                // page; with a page already shown, only the global binding context is pushed into it.
                if (pageComponent == null) {
                    setLoadingState(true)
                } else {
                    binding?.pageView?.setContext(BindingContextHolder.context)
                }
            }
        }
        // Results are ignored while there is no binding. Any result that arrives hides both the
        // spinner and the pull-to-refresh indicator.
        viewModelLazy.pageState().observe(viewLifecycleOwner) { result ->
            val pageBinding = binding ?: return@observe
            pageBinding.loadingSpinner.visibility = View.GONE
            pageBinding.swipeRefresh?.isRefreshing = false
            when (result) {
                is ApiResponse.Success -> {
                    val response = result.data.first
                    val item = result.data.second
                    // A new page id rebuilds the context and binds the page. The same id on TV
                    // only refreshes the menu style in the template state.
                    if (pageComponent?.id != response.pageComponent.id) {
                        pageComponent = response.pageComponent
                        // Later binds layer over earlier ones: the global context, then the
                        // argument item or the loaded item, the template, the search params, and
                        // finally the page component id.
                        bindingContext = BindingContextHolder.context
                            .bind(argsLazy.contentItem ?: item)
                            .bind(toBindable(currentTemplate))
                            .bind(bindingContextOf("itemSearchParams", argsLazy.itemSearchParams))
                            .bind(bindingContextOf("page", mapOf("componentId" to pageComponent?.id)))
                        result.data.third?.let {
                            bindingContext = bindingContext.bind(bindingContextOf("upNext", it.dictionary))
                        }

                        // A non-empty title marks a details screen. For example, an item titled
                        // "Pilot" gives type details, while no item title gives browse with the
                        // rendered template title.
                        val itemTitle: CharSequence = item?.title ?: bindingContext
                            .render("{{item.title}}")
                        val screen = if (itemTitle.isNotEmpty()) {
                            mapOf("type" to "details", "title" to itemTitle)
                        } else {
                            mapOf("type" to "browse", "title" to bindingContext.render(currentTemplate?.title ?: ""))
                        }
                        bindingContext = bindingContext.bind(bindingContextOf("screen", screen))
                        showPage(response)
                    } else if (context.isTv) {
                        TemplateContextHolder.state
                            .update(
                                bindingContextOf("menus", mapOf("style" to resolveMenuStyle(currentTemplate)))
                            )
                    }
                    // The saved hierarchy state is restored after binding so that the newly
                    // created page views can receive their saved state.
                    savedInstanceState?.getSparseParcelableArray<Parcelable>("android:view_state")
                        ?.let { view?.restoreHierarchyState(it) }

                    // Tracked on every success, including a repeat of the same page.
                    analytics.track("screen.view", bindingContext)
                }
                is ApiResponse.Error -> {
                    // Only NOT_FOUND and NO_CONNECTION fill and show noResultView. Any other code
                    // goes to showChildNetworkError and returns before the view is made visible.
                    activity?.showSplash()
                    val errorCode = result.code
                    val errorView = pageBinding.noResultView
                    when (errorCode) {
                        NetworkErrorCodes.NOT_FOUND -> {
                            errorView.title = bindingContext.translate("error.missingPage.title")
                            errorView.description = bindingContext.translate("error.missingPage.message")
                            errorView.iconDrawable = ViewFactoryUtils.loadIconDrawable(
                                errorView.context,
                                "configuration_error"
                            )
                        }
                        NetworkErrorCodes.NO_CONNECTION -> {
                            errorView.title = bindingContext.translate("error.networkConnection.title")
                            errorView.description = bindingContext
                                .translate("error.networkConnection.message")
                            errorView.iconDrawable = null
                            // The action goes through the activity when it implements
                            // OneNavigationListener, and otherwise through navigatorLazy.
                            errorView.setAction(bindingContext.translate("button.goToDownloads")) {
                                ((activity as? ViewFactory.OneNavigationListener) ?: navigatorLazy)
                                    .onSubmitAction(OneActionNavigateInternal.instance("DOWNLOADS"))
                            }
                        }
                        else -> {
                            showChildNetworkError(
                                configRepository,
                                result
                            )
                            return@observe
                        }
                    }
                    errorView.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        // Global changes merge into this page's context, and the nav bar is styled again so that
        // templates bound to the changed values render anew.
        BindingContextHolder.context.observeChanges().observe(viewLifecycleOwner) { changed ->
            bindingContext = bindingContext.merge(changed)
            binding?.navigationBar?.let { configureNavBar(it) }
        }
        // This runs before any page result, so bindingContext usually has no item yet. The
        // deeplink is logged only when a menu item resolves for pageId.
        if (bindingContext.render("{{item}}").isEmpty()) {
            resolveMenuItem(configRepository.menuOrDefault, requireContext(), argsLazy.pageId)?.let {
                AppLogger.log("DEEPLINK: ${context?.getString(R.string.deeplink_appscheme)}:/page/${argsLazy.pageId}")
            }
        }
    }

    /**
     * Paired with the unregister call in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.registerComponentCallbacks(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the retained view when one exists, so observers and state attach to the same
        // views after returning from the back stack.
        return binding?.root
            ?: FragmentPageBinding.inflate(inflater, container, false)
                .also { binding = it }
                .root
    }

    /**
     * A blank pageId leaves the fragment with no spinner, no refresh handling and no observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleChildNetworkErrorActions()
        if (argsLazy.pageId.isBlank()) {
            return
        }
        binding?.loadingSpinner?.setLoading(true)
        binding?.swipeRefresh?.also {
            it.setProgressBackgroundColorSchemeColor(it.colorOf(R.color.pageBackground))
            it.setColorSchemeColors(it.colorOf(R.color.buttonPrimaryBackground))
            // Clears the shared ResourceLoader before reloading so that the refresh does not reuse
            // cached resources.
            it.setOnRefreshListener {
                ResourceLoader.clear()
                setLoadingState(true)
            }
        }
        if (pageComponent == null) {
            binding?.loadingSpinner?.visibility = View.VISIBLE
        }
        // The page loads when the app's event is observed, below.
        observeViewModels(savedInstanceState)
    }

    /**
     * Called only when a new page id arrives. It styles the bar, sets the top padding, then binds
     * asynchronously and restores scroll and focus.
     */
    private fun showPage(response: PageResponse) {
        binding?.navigationBar?.also { navigationBar ->
            configureNavBar(navigationBar)
            (activity as? AppCompatActivity)?.also { appCompatActivity ->
                appCompatActivity.setSupportActionBar(navigationBar.toolbar)
                appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        }
        val style = resolveNavBarStyle(currentTemplate)
        // The refresh indicator gets a fixed end offset, whatever the style.
        binding?.swipeRefresh?.setProgressViewOffset(
            false, 0,
            resources.getDimensionPixelSize(R.dimen.pull_to_refresh_offset_with_logo)
        )
        if (context.isTv) {
            // The TV menu counts as visible when config says ALWAYS or when this fragment manager
            // has no back stack entries.
            val visible =
                configRepository.s3ConfigOrDefault.menu.tv.visibility == TvMenu.MenuVisibility.ALWAYS ||
                        parentFragmentManager.backStackEntryCount == 0
            val menuStyle = resolveMenuStyle(currentTemplate)
            TemplateContextHolder.state.update(
                bindingContextOf("menus", mapOf("style" to menuStyle))
            )
            // && binds tighter than ||. Padding applies for an OPAQUE visible menu, for GRADIENT
            // when the template asks not to overlap, or whenever the context has a top bar.
            if (menuStyle.background == "OPAQUE" && visible ||
                menuStyle.background == "GRADIENT" && shouldNotOverlapTop() ||
                context.hasTopBar
            ) {
                binding?.pageView?.setPaddingTop(resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height))
            }
        } else {
            TemplateContextHolder.state.update(bindingContextOf("navBar", mapOf("style" to style)))
            // For pages not covered by the navigation bar, we need to apply padding to avoid having
            // page contents under the bar (and it's OPAQUE)
            if (style.background == "OPAQUE" || style.background == "GRADIENT" && shouldNotOverlapTop()) {
                binding?.pageView?.setPaddingTop(resources.getDimensionPixelSize(R.dimen.toolbar_height))
            }
        }
        binding?.noResultView?.visibility = View.GONE
        binding?.pageView?.let { pageView ->
            lifecycleScope.launch(Dispatchers.Main) {
                pageView.bindPage(response, viewFactory, navigatorLazy)
                pageView.bindContext(bindingContext)
                activity?.showSplash()
                if (pageView.context.isTv) {
                    restoreFocus()
                }
                // Posted so that the saved scroll is applied after the new content has been laid
                // out.
                pageView.post {
                    scrollAndHideNavBar(pageView, style)
                }
            }
        }
        // Logs a details deeplink built from the item's subtype, type and id, lowercased, whenever
        // the context holds an item.
        if (!bindingContext.render("{{item}}").isNullOrBlank()) {
            AppLogger.log("DEEPLINK: ${context?.getString(R.string.deeplink_appscheme)}:/${bindingContext.render("details/{{item.subtype | downcase}}/{{item.type | downcase}}/{{item.id}}")}")
        }
    }

    /**
     * When the content has no vertical scroll range, the bar is given its resolved style again.
     */
    private fun scrollAndHideNavBar(view: OnePageView, style: NavBar.NavBarStyle) {
        view.scrollY = savedScrollY
        if (view.computeVerticalScrollRange() <= 0) {
            binding?.navigationBar?.applyStyle(style)
        }
    }

    /**
     * Each field is rendered against the global context and falls back to the config default when
     * it is absent or renders blank. For example, a focus that renders as "" uses the default
     * focus while a set background is kept.
     */
    private fun resolveMenuStyle(template: PageTemplate?): Style {
        val defaultStyle = configRepository.configOrDefault.menus.style
        val background = template?.menuStyleBackground?.let {
            BindingContextHolder.context
                .render(it)
                ?.takeIf(String::isNotBlank)
                ?: defaultStyle.background
        } ?: defaultStyle.background
        val focus = template?.menuStyleFocus?.let {
            BindingContextHolder.context
                .render(it)
                ?.takeIf(String::isNotBlank)
                ?: defaultStyle.focus
        } ?: defaultStyle.focus
        return Style(background, focus)
    }

    /**
     * Unlike the menu style, the bar background and center value render against this page's
     * bindingContext. The center type defaults to "TEXT" and a blank center value becomes "".
     */
    private fun resolveNavBarStyle(template: PageTemplate?): NavBar.NavBarStyle {
        val background = configRepository.configOrDefault.navigationBar.style.background.let {
            val templateBackground = template?.navBarStyleBackground
                ?.let(bindingContext::render)
                ?.takeIf(String::isNotBlank)
            templateBackground ?: it
        }
        return NavBar.NavBarStyle(
            background,
            NavBar.NavBarStyle.Item(
                template?.navBarStyleCenterType ?: "TEXT",
                template?.navBarStyleCenterValue?.let(bindingContext::render)
                    ?.ifBlank { "" } ?: "",
            ),
        )
    }

    /**
     * Releasing here saves the scroll position and drops the view, so reattaching inflates and
     * loads again.
     */
    override fun onDetach() {
        super.onDetach()
        activity?.unregisterComponentCallbacks(this@PageFragment)
        releaseViews()
    }

    /**
     * Hides the spinner so that it does not show on a paused page.
     */
    override fun onPause() {
        binding?.loadingSpinner?.visibility = View.GONE
        super.onPause()
    }

    /**
     * Acts only after the view is gone, and only for the four listed levels. A retained binding
     * can then be dropped, and the next onCreateView inflates a new one.
     */
    override fun onTrimMemory(level: Int) {
        // Release views held by this fragment on low memory once its view has been destroyed
        if (view != null) return
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
            level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        ) {
            AppLogger.log("Low on memory. Releasing cached views.")
            releaseViews()
        }
    }
}

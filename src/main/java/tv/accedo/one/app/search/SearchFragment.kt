/*
 * Runs the search screen. Text typed into the search field is trimmed and debounced, and
 * refreshSearch then clears the page and asks the view model to search. Each successful result is
 * bound into pageView once per query, and the query is stored in the view's tag. A hierarchy
 * listener on pageView finds the grid whose feed info contains "/search" and shows a plural result
 * count above it. The binding is kept until onDetach, so a recreated view reuses the same inflated
 * layout. Analytics record a screen view on every resume and a search for each result with a
 * non-empty query.
 */
package tv.accedo.one.app.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.bindingContextOf
import com.hallmarkchannel.awe.R
import databinding.SearchBinding
import fo.showChildNetworkError
import app.ext.ContextUtils
import app.ext.applyTextStyle
import app.ext.colorOf
import app.ext.findDescendant
import app.ext.getValueByKeyPath
import app.ext.hasVoiceCommand
import app.ext.isCurrentInputMethodAmazon
import app.ext.isTv
import app.ext.showKeyboard
import app.ext.textStyleResId
import app.ext.withKeyboard
import app.factory.ViewFactory
import app.gridview.OneGridView
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.NavigationListener
import network.ApiResponse
import billing.ConfigRepository
import billing.ContentRepository
import base.BaseFragment
import base.FeedArgs
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.TextClass
import views.disableSoftKeyboard
import views.setVoiceInputEnabled

class SearchFragment : BaseFragment() {
    private val viewModel: SearchViewModel by viewModels()

    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var repository: ContentRepository
    @Inject lateinit var analytics: OneAnalytics
    @Inject lateinit var navigationListenerFactory: NavigationListener.Factory
    @Inject lateinit var viewFactory: ViewFactory

    private val feedArgs: FeedArgs by navArgs()

    /**
     * This is created on first use and needs requireContext and findNavController, so it may only
     * be read while the fragment is attached.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController())
    }

    private var binding: SearchBinding? = null
    /**
     * This holds the last trimmed text. The watcher compares against it, so edits that do not
     * change the trimmed text start no search.
     */
    private var query: String = ""

    /**
     * A single Runnable instance lets removeCallbacks cancel a pending search before a new one is
     * posted.
     */
    private val searchRunnable = Runnable {
        refreshSearch()
    }

    private val pageHierarchyListener = object : ViewGroup.OnHierarchyChangeListener {
        // This is the grid the title was last updated for. Later additions of views that resolve
        // to the same grid are ignored.
        var lastFeed: OneGridView? = null

        override fun onChildViewAdded(parent: View?, child: View?) {
            if (parent == null) {
                return
            }

            // Key paths may hold {{...}} templates, which are resolved before the lookup.
            val feed: OneGridView? = parent.findDescendant {
                // A grid matches when the value at feed.info in its feed context is a String
                // containing "/search". A missing or non-string value counts as "" and never
                // matches.
                it is OneGridView && run {
                    val feedContext = it.feedContext
                    val infoPath = if ("feed.info".contains("{{")) {
                        feedContext.resolve("feed.info")
                    } else {
                        "feed.info"
                    }
                    (
                            (feedContext.data.getValueByKeyPath(infoPath.split(".")) as? String) ?: ""
                            ).contains("/search")
                }
            } as? OneGridView

            // The title changes only when a different matching grid appears, not on every child
            // added under pageView.
            if (feed != null && feed != lastFeed) {
                lastFeed = feed
                val bindingContext = feed.feedContext

                val countPath = if ("searchResults.count".contains("{{")) {
                    bindingContext.resolve("searchResults.count")
                } else {
                    "searchResults.count"
                }

                // A missing or non-Int count becomes 0, which hides the title.
                val value = (bindingContext.data.getValueByKeyPath(countPath.split(".")) as? Int) ?: 0

                binding?.titleText?.apply {
                    if (value > 0) {
                        // For example, a count of 3 gives the "search.results" plural text for 3,
                        // and the title is shown.
                        text = BindingContextHolder.context.getPluralString("search.results", value)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                        text = ""
                    }
                }
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
        }

    }

    /**
     * Without a query no search context is added, so screen-view analytics carry only the screen
     * and count entries; an empty query is bound as it is, for the page's feed to take.
     */
    private fun getBindingContext(query: String? = null): BindingContext {
        // A non-null query, even "", adds both search.query and searchResults.searchQuery.text.
        // For example, "cat" puts "cat" at both paths.
        val searchContext = if (query != null) {
            bindingContextOf(
                bindingContextOf("search", mapOf("query" to query)),
                bindingContextOf("searchResults", mapOf("searchQuery" to mapOf("text" to query)))
            )
        } else {
            null
        }
        // The search context, or an empty one, is merged onto the root, and then the screen fields
        // and a count of 1 are bound on top.
        return BindingContextHolder.root.merge(searchContext ?: BindingContext())
            .bind(bindingContextOf("screen", mapOf(
                "type" to "search",
                "title" to BindingContextHolder.root.translate("button.search")
            )))
            .bind(bindingContextOf("count", 1))
    }

    private fun refreshSearch() {
        // For an empty query the title stays hidden. Otherwise it becomes visible but blank until
        // the hierarchy listener fills in the count.
        binding?.titleText?.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
        binding?.titleText?.text = ""

        // Old results are removed first so the hierarchy listener sees the new feed being added,
        // and the page is marked as rendering no query, so the results are rendered again.
        binding?.pageView?.removeAllViews()
        binding?.pageView?.tag = null
        // An empty query is also sent, so clearing the field still loads a page.
        viewModel.search(query)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated only once per attachment, so state kept in its views survives
        // view recreation.
        if (binding == null) {
            binding = SearchBinding.inflate(inflater, container, false)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        // This detaches the listener installed in onViewCreated, which installs it again when the
        // view is recreated.
        binding?.pageView?.setOnHierarchyChangeListener(null)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Releasing the binding here means the next attach inflates a fresh layout.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // With no query passed, the screen-view event carries only the screen and count entries.
        analytics.track("screen.view", getBindingContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val b = binding ?: return
        // This context is used only for translations, such as the hint and the navigation title.
        val text = getBindingContext()

        b.searchEdit.apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            hint = text.translate("search.hint")

            setVoiceInputEnabled(this, configRepository.s3ConfigOrDefault.hasVoiceCommand())

            if (!context.isTv) {
                disableSoftKeyboard(this)
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // For example, "  cat " becomes "cat". If query is already "cat", no search is
                    // scheduled.
                    val text = s.toString().trim()
                    if (text != query) {
                        query = text
                        removeCallbacks(searchRunnable)
                        // Each change cancels the pending search and waits 500 ms again. Typing
                        // "c", "ca" and "cat" quickly therefore runs one search, for "cat".
                        postDelayed(searchRunnable, 500)
                    }
                }

            })

            // Setting the text fires the watcher, so a query passed in the arguments starts a
            // search after the usual delay. A recreated view keeps the text entered since.
            if (feedArgs.query.isNotEmpty() && query.isEmpty()) {
                setText(feedArgs.query)
                setSelection(feedArgs.query.length)
            }

            // The editor-action and key listeners are set only on Amazon devices, and only when
            // the current input method passes isCurrentInputMethodAmazon.
            if (ContextUtils.isAmazonDevice(context)) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

                if (imm != null && imm.isCurrentInputMethodAmazon(context)) {
                    setOnEditorActionListener { _, _, _ ->
                        imm.withKeyboard(lifecycleScope) {
                            requestFocus()
                            setSelection(length())
                        }
                        // Returning false leaves the editor action to the default handling as
                        // well.
                        false
                    }

                    // A confirm key from a real device shows the keyboard first, then focuses the field.
                    setOnKeyListener { _, keyCode, event ->
                        if (event.action == KeyEvent.ACTION_UP &&
                            (keyCode in listOf(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER)) &&
                            event.device != null &&
                            !event.device.isVirtual
                        ) {
                            // The keyboard is shown first. The nested callback then focuses the
                            // field and puts the cursor at the end.
                            imm.showKeyboard(lifecycleScope) {
                                imm.withKeyboard(lifecycleScope) {
                                    requestFocus()
                                    setSelection(length())
                                }
                            }
                        }
                        // The key is never consumed, so normal key handling still runs after this.
                        false
                    }
                }
            }
        }

        b.navigationBar?.bindTitle(viewLifecycleOwner, text.translate("button.search"))

        b.titleText.apply {
            applyTextStyle(TextClass.TITLE_2.textStyleResId())
            setTextColor(colorOf(R.color.pageParagraphForeground))
        }

        // Each result arrives paired with the query it was requested for, so an older response
        // still binds with its own query.
        viewModel.results.observe(viewLifecycleOwner) { (res, requestQuery) ->
            if (res is ApiResponse.Success) {
                val bindingContext = getBindingContext(requestQuery)
                // Binding is skipped when the page already shows this query. refreshSearch sets
                // the tag to null, so each new search binds again.
                if (b.pageView.tag != requestQuery) {
                    val pageView = b.pageView
                    pageView.isFocusable = false
                    lifecycleScope.launch(Dispatchers.Main) {
                        pageView.bindPage(res.data, viewFactory, navigator)
                        pageView.bindContext(bindingContext)
                        // The tag is set only after binding finishes inside the coroutine, so a
                        // second result that arrives earlier can still bind.
                        pageView.tag = requestQuery
                    }
                }
                // Empty queries load the page without recording a search event.
                if (requestQuery.isNotEmpty()) {
                    analytics.track("action.search", bindingContext)
                }
            } else if (res is ApiResponse.Error) {
                // After the error is shown, the text is cleared. If the query was not already
                // empty, the watcher then sets it to "" and runs an empty search 500 ms later.
                showChildNetworkError(configRepository, res)
                // Clear the search text
                b.searchEdit.text?.clear()
            }
        }

        // The listener is set after the observer is registered but before any posted binding runs,
        // so the first grid added is seen.
        b.pageView.setOnHierarchyChangeListener(pageHierarchyListener)

        if (context.isTv) {
            // This is posted so it runs after the pending layout. An empty query focuses the
            // search field, and otherwise the results get focus.
            b.pageView.post {
                if (query.isEmpty()) {
                    b.searchEdit
                } else {
                    b.pageView
                }.requestFocus()
            }
        }
    }
}

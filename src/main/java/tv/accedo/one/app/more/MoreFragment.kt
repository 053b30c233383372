/*
 * Runs the "more" settings screen as a container fragment. It adds a root list fragment tagged
 * "root" and turns clicks on list items into navigation, dialogs, consent screens or nested lists.
 * Each child list fragment gets its click listener when attached, and handleItemClick picks the
 * outcome by the type of the item's action; showInContainer then places any new fragment. Auth
 * state, observed from onViewCreated, clears the child back stack on logout and, on tablets, opens
 * the first usable item automatically. A preference listener, registered in onViewCreated and
 * removed in onDestroyView, restarts the app when the preferred language changes.
 */
package tv.accedo.one.app.more

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.consent.ConsentManagementFactory
import app.ext.expandSubscriptionItems
import app.ext.filterVisibleItems
import app.ext.hasAccounts
import app.ext.color
import app.ext.isTablet
import app.ext.popAllBackStack
import app.ext.toConsentPayload
import app.ui.attrs.AppRestarter
import app.user.PreferencesDataStore
import app.user.UserDataStore
import app.view.binding.MoreBinding
import app.binding.bindingContextOf
import base.BaseFragment
import billing.ConfigRepository
import billing.EpgRepository
import com.hallmarkchannel.awe.R
import common.MoreItemsArguments
import common.MoreItemsCallback
import fo.showDeleteUserDialog
import fo.showPersonalisationDialog
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.NavigationListener
import tv.accedo.one.app.iap.restore.RestorePurchaseDialog
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionConsent
import tv.accedo.one.core.model.OneActionDeleteUser
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionRestorePurchase
import tv.accedo.one.core.model.OnePersonalisationPreferenceAction
import tv.accedo.one.core.model.config.MoreItem

class MoreFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var epgRepository: EpgRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    @Inject
    lateinit var preferencesDataStore: PreferencesDataStore

    @Inject
    lateinit var consentManagementFactory: ConsentManagementFactory

    /**
     * Holds the view binding only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private var binding: MoreBinding? = null

    /**
     * The plugin can be null; every use goes through a safe call, so a null plugin adds no consent
     * payload and shows no consent screen.
     */
    private val consentManagement by lazy {
        consentManagementFactory.createPlugin()
    }

    private val navController by lazy {
        findNavController()
    }

    private val navigationHandler by lazy {
        navigationListenerFactory.create(
            requireContext(), navController
        )
    }

    /**
     * Builds the analytics context from the shared binding context: screen type "more" plus the
     * translated title key. When a consent state exists, its payload is bound on top; otherwise
     * the plain screen context is returned.
     */
    private val screenBindingProvider: (String) -> BindingContext = { screenTitleKey ->
        BindingContextHolder.bindingContext.bind(
            bindingContextOf(
                "screen", mapOf(
                    "type" to "more", "title" to BindingContextHolder.context.translate(screenTitleKey)
                )
            )
        ).let { context -> consentManagement?.consentState?.value?.toConsentPayload()?.let { context.bind(it) } ?: context }
    }

    private val authStateLiveData by lazy {
        userDataStore.authStateFlow.asLiveData()
    }

    /**
     * Last auth state seen by the observer. It starts as LOGGED_OUT, so only a LOGGED_IN to
     * LOGGED_OUT change counts as a logout, and the first emission never pops the stack.
     */
    private var authState: AuthState = AuthState.LOGGED_OUT

    /**
     * Hooks up every MoreItemsFragment child as it attaches, including restored ones, so its
     * clicks reach handleItemClick together with that child's own tag.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is MoreItemsFragment) {
            childFragment.setOnItemClickListener { view, item ->
                handleItemClick(view, item, childFragment.tag)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = MoreBinding.inflate(inflater, container, false).apply {
            root.setBackgroundColor(root.context.color(R.color.pageBackground))
        }

        // The binding was assigned just above, so the assertion holds here.
        return binding!!.run { root }
    }

    override fun onDestroyView() {
        super.onDestroyView()


        // Matches the registration in onViewCreated, so a view that is created again registers
        // only once.
        preferencesDataStore.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)

        binding = null
    }

    override fun onResume() {
        super.onResume()

        analytics.track("screen.view", screenBindingProvider("settings.more"))
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "user_preferred_language" -> {
                // Waits 500 ms, then checks that the fragment is still attached. Only then does it
                // start the restart intent and end the process with status 0.
                view?.postDelayed({
                    if (context != null && isAdded) {
                        val intent = AppRestarter.createIntent(requireContext())
                        startActivity(intent)
                        Runtime.getRuntime().exit(0)
                    }
                }, 500)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child fragment manager restores the "root" fragment after recreation, so the root
        // list is added only when none exists.
        if (childFragmentManager.findFragmentByTag("root") == null) {
            // initial run
            childFragmentManager.beginTransaction().apply {
                add(
                    R.id.more_items_container, MoreItemsFragment::class.java, MoreItemsArguments(
                        "settings.more", isSubItem = true, hasCloseButton = false
                    ).toBundle(), "root"
                )
            }.commit()
        }

        authStateLiveData.observe(viewLifecycleOwner) { authState ->
            // handle logout on mobile, or on tablet when this fragment is the root
            if (this.authState == AuthState.LOGGED_IN && authState == AuthState.LOGGED_OUT && (!requireContext().isTablet || tag == "root")) {
                childFragmentManager.popAllBackStack()
            }

            this.authState = authState

            // handle tablet auto-load of the first item in the list
            if (requireContext().isTablet) {
                val s3Config = configRepository.s3ConfigOrDefault

                val isAccountsEnabled = s3Config.hasAccounts()
                val isLoggedIn = authState == AuthState.LOGGED_IN

                val bindingContext = screenBindingProvider("settings.more")

                // Builds the visible list with the same filtering and expansion the list screen
                // uses, so the item chosen below matches what is shown.
                val processedItems = s3Config.more.filterVisibleItems(bindingContext, isAccountsEnabled, isLoggedIn).expandSubscriptionItems()

                // Because && binds tighter than ||, an item qualifies if it has a non-null action
                // that is not authenticate, or if it has child items. For [Login (authenticate),
                // Account (children), About (navigate)], Account is chosen.
                processedItems.firstOrNull { it.action != null && it.action !is OneActionAuthenticate || it.items.isNotEmpty() }
                    ?.also {
                        // Passing false means an auto-loaded nested list is built with isSubItem
                        // false.
                        handleItemClick(activeItemsView, it, "root", false)
                    }
            }
        }

        preferencesDataStore.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    private fun handleItemClick(
        view: MoreItemsCallback?, item: MoreItem, tag: String?, closeButtonVisible: Boolean = true
    ) {

        val action = item.action

        // let's remove the back stack
        if (tag == "root") {
            childFragmentManager.popAllBackStack()
        }

        if (action is OneActionNavigateInternal && action.parameters.destination == "DOWNLOADS") {
            // downloads are dispatched without tracking a screen view
            navigationHandler.onSubmitAction(action)
            return
        }

        // Both action types are handled as OneActionNavigate. If createFragment returns null,
        // nothing is tracked and nothing is shown.
        if (action is OneActionNavigatePage || action is OneActionNavigateInternal) {
            NavigationListener.createFragment(
                (action as OneActionNavigate),
                requireContext(),
                navController,
                configRepository,
                epgRepository
            )?.also {
                trackScreenView(item)
                showInContainer(it, tag)
            }
        } else if (action is OneActionConsent) {
            // Tells the root list about the item before the consent screen is shown, then calls it
            // again with false afterwards, in that order.
            lifecycleScope.launch(Dispatchers.Main) {
                view?.onMoreItemClick(item)
                consentManagement?.displayConsentScreen(requireActivity())
                view?.onMoreItemClick(item, false)
            }
        } else if (action is OnePersonalisationPreferenceAction) {
            activity?.let {
                it.showPersonalisationDialog(
                    PersonalisationDialogFragment.UiMode.STANDALONE
                )
            }
        } else if (action is OneActionDeleteUser) {
            activity?.showDeleteUserDialog()
        } else if (action is OneActionRestorePurchase) {
            RestorePurchaseDialog().show(requireActivity().supportFragmentManager, null)
        } else if (action == null) {
            // An item with no action and no children does nothing beyond the root pop above.
            if (item.items.isEmpty()) return

            MoreItemsFragment().apply {
                arguments = MoreItemsArguments(
                    item.title, item.internalId, isSubItem = closeButtonVisible
                ).toBundle()
            }.also {
                trackScreenView(item)
                showInContainer(it, tag)
            }
        } else {
            // Any other action is tracked first and then handed to the navigation handler.
            trackScreenView(item)
            navigationHandler.onSubmitAction(action)
        }
    }

    /**
     * On tablets the fragment fades into the subitems pane, and only picks from nested lists go on
     * the back stack. On phones it slides in over the items container and always goes on the back
     * stack, so Back returns to the list.
     */
    private fun showInContainer(fragment: Fragment, tag: String?) {
        childFragmentManager.beginTransaction().apply {
            val containerId: Int
            if (requireContext().isTablet) {
                setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out
                )
                containerId = R.id.more_subitems_container
                if (tag != "root") addToBackStack(null)
            } else {
                setCustomAnimations(
                    R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
                )
                containerId = R.id.more_items_container
                addToBackStack(null)
            }
            replace(containerId, fragment)
        }.commit()
    }

    private fun trackScreenView(item: MoreItem) {
        // The item title is passed as the translation key for the screen title.
        analytics.track("screen.view", screenBindingProvider(item.title))
    }

    /**
     * Callback of the root list. It is null when no MoreItemsFragment is tagged "root" yet.
     */
    private val activeItemsView: MoreItemsCallback?
        get() = (childFragmentManager.findFragmentByTag("root") as? MoreItemsFragment)?.itemsCallback

    companion object
}

/*
 * Builds a tabbed navigation menu from the configuration and keeps one navigation host fragment
 * per tab that has a navigate action, switching between them with fragment transactions. setup is
 * the entry point: it resets all per-menu state, picks the menu lists for the device and passes
 * each list to addMenuFragments. addMenuFragments registers items with the NavigationView, records
 * their actions and creates or reuses a host whose tag is stored in fragmentTags. The listener
 * that setup installs then attaches the chosen host and records the switch on the back stack under
 * the home tag. It publishes the active NavController and destination id through the two LiveData
 * fields, while a back stack listener reselects the home tab once those entries are popped.
 */
package tv.accedo.one.app.navigation.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.SparseArray
import android.view.View
import androidx.core.util.forEach
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import app.ext.currentDevice
import app.ext.hasTveAccount
import app.ext.isTvDevice
import app.ext.mainMenuOf
import app.ext.menuListFor
import app.ext.popAllBackStack
import app.ext.secondaryMenuOf
import app.ext.stringToColor
import billing.ConfigRepository
import billing.EpgRepository
import app.binding.ConditionEvaluator
import navigation.NavigationListener
import navigation.prepare
import tv.accedo.one.app.page.PageFragment
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.config.MenuItem
import androidx.navigation.NavController

public class NavigationController(
    private val configRepository: ConfigRepository,
    private val epgRepository: EpgRepository,
    private val navigationListenerFactory: NavigationListener.NavigationListenerFactory,
) {
    /**
     * Uptime of the last accepted item selection; onItemSelected refuses any selection that
     * arrives within 450 ms of it.
     */
    private var lastClickTime: Long = 0
    private val navControllerData = MutableLiveData<NavController>()
    private val destinationIdData = MutableLiveData<Int?>()
    public val navControllerLiveData: LiveData<NavController> = navControllerData
    /**
     * Every host's destination listener writes here, so the value follows whichever host last
     * changed destination.
     */
    public val destinationIdLiveData: LiveData<Int?> = destinationIdData

    /**
     * Keyed by the stringToColor value of a menu item id; only items whose action produced
     * directions get an entry.
     */
    private val fragmentTags = SparseArray<String>()
    /**
     * Holds the action of every visible item under the same key, including items without a host,
     * so taps on those can still run through performNavigation.
     */
    private val actions = SparseArray<OneAction>()
    /**
     * Set only for index 0 of a list added with clearBeforeAdd, and only if that item got a host;
     * otherwise it stays 0.
     */
    private var selectedTabId = 0
    private var currentTag: String? = null
    /**
     * Also used as the name of every tab-switch back stack entry.
     */
    private var homeTag: String? = null
    /**
     * False while a tab other than home is shown; the back stack listener uses it to restore the
     * home selection once.
     */
    private var navigationSynced = false
    /**
     * Kept with the manager it was registered on, so a later setup call can remove it before
     * adding a new one.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var backStackFragmentManager: FragmentManager? = null

    /**
     * Returns null when the item never got a host, or when the fragment under its tag is not a
     * NavHostFragment.
     */
    public fun findNavHostFragment(
        menuItem: MenuItem,
        fragmentManager: FragmentManager,
    ): NavHostFragment? {
        return fragmentManager.findFragmentByTag(fragmentTags.get(menuItem.id.stringToColor())) as? NavHostFragment
    }

    /**
     * Does nothing when the controller or action is null, or when no listener can be created from
     * the factory.
     */
    private fun performNavigation(
        context: Context, factory: NavigationListener.NavigationListenerFactory?,
        navController: NavController?, action: OneAction?,
    ) {
        if (navController == null || action == null) {
            return
        }
        val listener = factory?.create(context, navController)
        if (listener != null) {
            listener.onSubmitAction(action)
        }
    }

    /**
     * Scans the entries by name; setup's back stack listener calls it to tell whether any tab
     * switch is still recorded under the home tag.
     */
    private fun hasBackStackEntry(
        fragmentManager: FragmentManager, backStackName: String,
    ): Boolean {
        val count = fragmentManager.backStackEntryCount
        var index = 0
        while (index < count) {
            if (fragmentManager.getBackStackEntryAt(index).name == backStackName) {
                return true
            }
            index++
        }
        return false
    }

    /**
     * A defaultItemId of -1 asks for automatic selection. clearBeforeAdd chooses insertItem over
     * addItem, enables the first-item fallback and selectedTabId, and is part of each fragment
     * tag, so the same item id in two lists gets distinct tags.
     */
    private fun addMenuFragments(
        navigationView: NavigationView,
        clearBeforeAdd: Boolean,
        menuItems: List<MenuItem>,
        fragmentManager: FragmentManager,
        containerId: Int,
        navHostId: Int,
        defaultItemId: Int,
    ) {
        // Items without a visibility condition are always kept; the rest are kept only when
        // ConditionEvaluator accepts them against the shared binding context.
        val visibleItems = menuItems.filter {
            val visibility = it.visibility ?: return@filter true
            ConditionEvaluator.evaluate(visibility, BindingContextHolder.bindingContext, true)
        }

        // Id of the menu item that opens the configured home page.
        fun getItemIndexForPage(): Int? {
            val homePageId = configRepository.configOrDefault.pages["HOME"] ?: return null
            // If no item matches, indexOfFirst gives -1 and getOrNull(-1) yields null instead of
            // throwing.
            visibleItems
                .getOrNull(visibleItems.indexOfFirst {
                    val pageAction = it.action as? OneActionNavigatePage
                    val pageParams = pageAction?.parameters
                    val internalAction = it.action as? OneActionNavigateInternal
                    val internalParams = internalAction?.parameters
                    val destination = internalParams?.destination
                    pageParams?.pageId == homePageId || destination == homePageId
                })?.id?.stringToColor()
                ?.let { return it }
            return null
        }

        // Only a clearBeforeAdd list falls back to its first item, so on TV the secondary list
        // never selects its first item by default.
        fun getDefaultItemId(): Int? {
            if (!clearBeforeAdd) {
                return null
            }
            visibleItems
                .firstOrNull()
                ?.id
                ?.stringToColor()
                ?.let {
                    return it
                }
            return null
        }

        // Example: with defaultItemId -1, the third visible item opening the HOME page gives that
        // item's id; with no match and clearBeforeAdd true, the first visible item's id; otherwise
        // -1.
        var initialDefaultId = defaultItemId
        if (initialDefaultId == -1) {
            initialDefaultId = getItemIndexForPage()
                ?: getDefaultItemId()
                ?: -1
        }
        visibleItems.forEachIndexed { index, menuItem ->
            val navigationAction = menuItem.action as? OneActionNavigate
            val destination = if (navigationAction != null) {
                NavigationListener.createDirections(
                    navigationAction,
                    navigationView.getContext(),
                    configRepository,
                    epgRepository,
                )
            } else {
                null
            }
            val fragmentId = menuItem.id.stringToColor()
            if (clearBeforeAdd) {
                navigationView.insertItem(fragmentId, menuItem)
            } else {
                navigationView.addItem(fragmentId, menuItem)
            }
            // Recorded before the destination check so that host-less items keep their action.
            actions.put(fragmentId, menuItem.action)
            if (destination == null) {
                return@forEachIndexed
            }
            val fragmentTag = "fragment#${menuItem.id}#$clearBeforeAdd"
            // A fragment already registered under this tag is reused instead of adding a second
            // one.
            val existingFragment = fragmentManager.findFragmentByTag(fragmentTag) as? OneNavHostFragment
            val navigationHostFragment = existingFragment
                ?: OneNavHostFragment.newInstance(
                    navHostId,
                    destination.actionId,
                    destination.arguments,
                )
            val isNewFragment = existingFragment == null
            val selected = fragmentId == initialDefaultId
            // New hosts are added. The selected host is attached if reused and made primary, and
            // every other host is detached. commitNow runs this synchronously so navController can
            // be read right after.
            fragmentManager.beginTransaction().apply {
                if (isNewFragment) add(containerId, navigationHostFragment, fragmentTag)
                if (selected) {
                    if (!isNewFragment) attach(navigationHostFragment)
                    setPrimaryNavigationFragment(navigationHostFragment)
                } else {
                    detach(navigationHostFragment)
                }
            }.commitNow()
            navigationHostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
                destinationIdData.value = destination.id
            }
            fragmentTags.put(fragmentId, fragmentTag)
            // If the first item had no destination, the loop returned early for it and this never
            // runs for that list.
            if (clearBeforeAdd && index == 0) {
                selectedTabId = fragmentId
            }
            // The selected tab's controller and destination become the published values.
            if (selected) {
                navigationView.setSelectedItemId(fragmentId)
                navControllerData.value = navigationHostFragment.navController
                destinationIdData.value = navigationHostFragment.navController.currentDestination?.id
            }
        }
    }

    /**
     * Can be called again: the view listener, items, maps and tags are all reset before the lists
     * are added, and the earlier back stack listener is removed near the end.
     */
    public fun setup(
        oneNavigationView: NavigationView,
        fragmentManager: FragmentManager,
        containerId: Int,
        navHostId: Int,
        defaultItemId: Int,
    ) {
        val context = oneNavigationView.getContext()
        oneNavigationView.setListener(null)
        oneNavigationView.clearItems()
        fragmentTags.clear()
        actions.clear()
        selectedTabId = 0
        currentTag = null
        homeTag = null
        navigationSynced = false
        val mobileMenu = configRepository
            .menuOrDefault
            .menuListFor(currentDevice(context))
        val clearAllOnAdd: Boolean
        val primaryItems: List<MenuItem> = mobileMenu.mainMenuOf()?.items ?: emptyList()
        val secondaryItems: List<MenuItem> = mobileMenu.secondaryMenuOf()?.items ?: emptyList()
        val menuItems: List<MenuItem>
        if (isTvDevice(context)) {
            // On TV the primary menu is added first and the secondary menu is appended.
            val secondaryList = secondaryItems.toMutableList()
            // When hasTveAccount is true for the S3 config, MenuItem.TVE_LOGO is placed at the
            // head of the secondary list.
            if (configRepository.s3ConfigOrDefault.hasTveAccount()) {
                secondaryList.add(0, MenuItem.TVE_LOGO)
            }
            menuItems = secondaryList.toList()
            addMenuFragments(oneNavigationView, true, primaryItems, fragmentManager, containerId, navHostId, defaultItemId)
            clearAllOnAdd = false
        } else {
            // Elsewhere both lists go through one pass with clearBeforeAdd true, so the first
            // visible item with a host becomes the home tab.
            menuItems = primaryItems + secondaryItems
            clearAllOnAdd = true
        }
        addMenuFragments(oneNavigationView, clearAllOnAdd, menuItems, fragmentManager, containerId, navHostId, defaultItemId)
        // If the selected item has no host, currentTag is null.
        currentTag = fragmentTags[oneNavigationView.getSelectedItemId()]
        homeTag = fragmentTags[selectedTabId]
        // Example: if the view selected the home tab, both tags are equal and navigationSynced
        // starts true.
        navigationSynced = currentTag == homeTag
        oneNavigationView.setListener(object : NavigationView.NavigationListener {
            override fun onItemSelected(id: Int): Boolean {
                // Example: a selection accepted at 1000 ms blocks one at 1300 ms, and one at 1500
                // ms is accepted; lastClickTime changes only on accepted calls.
                val now = SystemClock.uptimeMillis()
                if (now - lastClickTime < 450) {
                    return false
                }
                lastClickTime = SystemClock.uptimeMillis()
                // Committing or popping after the state is saved throws IllegalStateException, so
                // the selection is refused.
                if (fragmentManager.isStateSaved) {
                    return false
                }
                val newTag = fragmentTags[id]
                // A switch happens only when the target has a host that is not the current one;
                // otherwise the item's action runs on the current controller.
                if (newTag != null && currentTag != newTag) {
                    val host = fragmentManager.findFragmentByTag(newTag) as NavHostFragment

                    // Pop the entries recorded under the home tag.
                    fragmentManager.popBackStack(homeTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                    // Going back to home needs only the pop, which reverses the transaction that
                    // had shown another tab.
                    if (homeTag != newTag) {
                        fragmentManager
                            .beginTransaction()
                            .prepare(context)
                            .attach(host)
                            .setPrimaryNavigationFragment(host)
                            .apply {
                                fragmentTags.forEach { _, value ->
                                    if (value != newTag) {
                                        val fragment = fragmentManager.findFragmentByTag(homeTag)
                                        if (fragment != null) {
                                            detach(fragment)
                                        }
                                    }
                                }
                            }
                            .addToBackStack(homeTag)
                            .setReorderingAllowed(true)
                            .commit()
                        // Runs the queued pop and commit now, so the host is attached before its
                        // controller is published.
                        fragmentManager.executePendingTransactions()
                    }
                    currentTag = newTag

                    navigationSynced = currentTag == homeTag
                    navControllerData.value = host.navController
                    destinationIdData.value = host.navController.currentDestination?.id
                    // On TV a switch is followed by a posted reselect, which resets the new tab to
                    // its start after the current message has finished.
                    if (isTvDevice(context)) {
                        (oneNavigationView as View).post {
                            this.onItemReselected(id)
                        }
                    }
                    return true
                } else {
                    performNavigation(
                        context, navigationListenerFactory,
                        navControllerLiveData.value,
                        actions[id],
                    )
                }
                return false
            }

            @SuppressLint("RestrictedApi")
            override fun onItemReselected(id: Int) {
                // Items without a host run their action on the current controller instead.
                val fragmentTag = fragmentTags[id]
                if (fragmentTag == null) {
                    performNavigation(
                        context,
                        navigationListenerFactory,
                        navControllerLiveData.value,
                        actions[id],
                    )
                    return
                }
                val host = fragmentManager.findFragmentByTag(fragmentTag) as NavHostFragment
                val navController = host.navController
                // backStack is a restricted API, hence the SuppressLint. Example: a size of 3 with
                // a PageFragment first child gives three popBackStack calls.
                val originalSize = navController.backStack.size
                val firstFragmentInStack = host.childFragmentManager.fragments.firstOrNull()
                if (firstFragmentInStack is PageFragment) {
                    var size = originalSize
                    while (size > 0) {
                        size -= 1
                        navController.popBackStack()
                    }
                }

                // The child list is read again after the pops, and the first child's own back
                // stack is emptied.
                val pageFragment = host.childFragmentManager.fragments.firstOrNull()
                val childFragmentManager = pageFragment?.childFragmentManager
                if (childFragmentManager != null) {
                    childFragmentManager.popAllBackStack()
                }
            }
        })
        // Removes the previous listener so repeated setup calls do not stack listeners on the
        // manager.
        backStackListener?.let { backStackFragmentManager?.removeOnBackStackChangedListener(it) }
        val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
            val tag = homeTag ?: return@OnBackStackChangedListener
            // Runs once per switch: when the home-named entries are gone, for instance after Back,
            // the home tab is reselected and currentTag follows the view.
            if (!navigationSynced && !hasBackStackEntry(fragmentManager, tag)) {
                navigationSynced = true
                oneNavigationView.setSelectedItemId(selectedTabId)
                currentTag = fragmentTags[oneNavigationView.getSelectedItemId()]
            }
            val navController = navControllerLiveData.value
            if (navController != null) {
                // Without a current destination the controller navigates to its graph id.
                if (navController.currentDestination == null) {
                    // No current destination, so start again from the graph.
                    navController.navigate(navController.graph.id)
                }
            }
        }
        fragmentManager.addOnBackStackChangedListener(backStackChangedListener)
        backStackListener = backStackChangedListener
        backStackFragmentManager = fragmentManager
    }

    public companion object
}

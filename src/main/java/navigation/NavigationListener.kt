package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.FragmentNavigator
import app.ext.isTv
import app.factory.ViewFactory
import app.user.injection.UserAssetsFragmentArgs
import billing.ConfigRepository
import billing.EpgRepository
import com.hallmarkchannel.awe.R
import fo.showLinkDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLogger
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.user.UserAssetsType
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateExternalLink
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.app.playback.VideoPlayerActivity

/**
 * Carries out the actions of menus, buttons and items within one navigation host.
 */
class NavigationListener(
    private val context: Context,
    private val navController: NavController,
    private val configRepository: ConfigRepository,
    private val epgRepository: EpgRepository,
) : ViewFactory.ActionListener {

    override fun onSubmitAction(action: OneAction) {
        if (action is OneActionPlay) {
            context.startActivity(VideoPlayerActivity.createIntent(context, action.parameters.id, action.parameters.type))
            return
        }
        if (action is OneActionNavigateExternalLink) {
            // TVs show the link to open on another device; other devices open it in the web page viewer.
            if (context.isTv) (context as? FragmentActivity)?.showLinkDialog(action.parameters.url, BindingContextHolder.context.bindString(action.parameters.title))
            else navController.navigate(R.id.webViewFragment, bundleOf("url" to action.parameters.url, "title" to action.parameters.title))
            return
        }
        if (action is OneActionAuthenticate) return authenticate()
        val destination = (action as? OneActionNavigate)?.let { createDirections(it, context, configRepository, epgRepository) }
        if (destination != null) {
            navController.navigate(destination.actionId, destination.arguments)
        } else {
            AppLogger.warn("No screen for the action %s.", action)
        }
    }

    /** Signs a signed-in user out; else opens the sign-in flow. */
    private fun authenticate() {
        val graph = (context.applicationContext as OneApplication).graph
        if (graph.userDataStore.isLoggedIn) {
            GlobalScope.launch { graph.userRepository.logout() }
        } else {
            context.startActivity(AuthenticationActivity.intent(context).apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    /** Makes the listener of a navigation host. */
    interface Factory {
        fun create(context: Context, navController: NavController): NavigationListener
    }

    class NavigationListenerFactory(
        private val configRepository: ConfigRepository,
        private val epgRepository: EpgRepository,
    ) : Factory {
        override fun create(context: Context, navController: NavController) =
            NavigationListener(context, navController, configRepository, epgRepository)
    }

    companion object {
        /** The screen of a navigation action as a new fragment, for screens that show it themselves; null as below. */
        fun createFragment(
            action: OneActionNavigate,
            context: Context,
            navController: NavController,
            configRepository: ConfigRepository,
            epgRepository: EpgRepository,
        ): Fragment? {
            val directions = createDirections(action, context, configRepository, epgRepository) ?: return null
            val destination = navController.graph.findNode(directions.actionId) as? FragmentNavigator.Destination ?: return null
            return Fragment.instantiate(context, destination.className, directions.arguments)
        }

        /**
         * The screen that a navigation action opens, as the destination id of the main graph and
         * its arguments; null for a screen this app doesn't have. An internal destination names one
         * of the app's own screens ("SEARCH", "EPG", "MORE", "DOWNLOADS", "FAVORITES", "WATCH_HISTORY"),
         * a screen of the config's pages ("HOME") or a page id.
         */
        fun createDirections(
            action: OneActionNavigate,
            context: Context,
            configRepository: ConfigRepository,
            epgRepository: EpgRepository,
        ): NavDirections? {
            if (action is OneActionNavigateInternal) ownScreen(action.parameters.destination)?.let { return it }
            val pageId = when (action) {
                is OneActionNavigatePage -> action.parameters.pageId
                is OneActionNavigateInternal -> action.parameters.destination.let { configRepository.configOrDefault.pages[it] ?: it }
            }
            if (pageId.isBlank()) return null
            return object : NavDirections {
                override fun getActionId() = R.id.pageFragment
                override fun getArguments(): Bundle = bundleOf("pageId" to pageId)
            }
        }

        private fun ownScreen(destination: String): NavDirections? {
            val (actionId, arguments) = when (destination) {
                "SEARCH" -> R.id.searchFragment to Bundle()
                "EPG" -> R.id.epgFragment to Bundle()
                "MORE" -> R.id.moreFragment to Bundle()
                "DOWNLOADS" -> R.id.downloadsFragment to Bundle()
                "FAVORITES", "WATCH_HISTORY" ->
                    R.id.userAssetsFragment to UserAssetsFragmentArgs(UserAssetsType.valueOf(destination)).toBundle()
                else -> return null
            }
            return object : NavDirections {
                override fun getActionId() = actionId
                override fun getArguments() = arguments
            }
        }
    }
}

/** The animations of a switch between menu tabs. */
fun FragmentTransaction.prepare(context: Context): FragmentTransaction =
    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)

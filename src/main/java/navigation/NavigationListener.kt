package navigation

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import app.factory.ViewFactory
import billing.ConfigRepository
import billing.EpgRepository
import com.hallmarkchannel.awe.R
import logging.AppLogger
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigate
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
        val destination = (action as? OneActionNavigate)?.let { createFragment(it, context, configRepository, epgRepository) }
        if (destination != null) {
            navController.navigate(destination.actionId, destination.arguments)
        } else {
            AppLogger.warn("No screen for the action %s.", action)
        }
    }

    class NavigationListenerFactory(
        private val configRepository: ConfigRepository,
        private val epgRepository: EpgRepository,
    ) {
        fun create(context: Context, navController: NavController) =
            NavigationListener(context, navController, configRepository, epgRepository)
    }

    companion object {
        /**
         * The screen that a navigation action opens, as the destination id of the main graph and
         * its arguments; null for a screen this app doesn't have. An internal destination names a
         * screen of the config's pages ("HOME") or a page id.
         */
        fun createFragment(
            action: OneActionNavigate,
            context: Context,
            configRepository: ConfigRepository,
            epgRepository: EpgRepository,
        ): NavDirections? {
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
    }
}

/** The animations of a switch between menu tabs. */
fun FragmentTransaction.prepare(context: Context): FragmentTransaction =
    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)

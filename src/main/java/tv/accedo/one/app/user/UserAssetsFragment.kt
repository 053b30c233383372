package tv.accedo.one.app.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.bindingContextOf
import app.ext.deviceKey
import app.factory.ViewFactory
import app.user.injection.HiltUserAssetsFragment
import app.user.injection.UserAssetsComponent
import app.user.injection.UserAssetsFragmentArgs
import billing.ConfigRepository
import dagger.hilt.android.internal.managers.FragmentComponentManager
import databinding.FragmentPageBinding
import fo.showChildNetworkError
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.NavigationListener
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * The user's favourites or watch history: the page of the config for the type (or the bundled
 * one), whose feeds list the user's items.
 */
class UserAssetsFragment : HiltUserAssetsFragment() {
    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.Factory

    @Inject
    lateinit var viewFactory: ViewFactory

    private val args: UserAssetsFragmentArgs by navArgs()
    private val viewModel: UserAssetsViewModel by viewModels()
    private var binding: FragmentPageBinding? = null

    override fun createComponentManager() = object : FragmentComponentManager(this) {
        private val component by lazy { UserAssetsComponent(requireActivity().application as OneApplication) }

        override fun generatedComponent(): Any = component
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentPageBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navigator = navigationListenerFactory.create(requireContext(), findNavController())
        binding?.loadingSpinner?.visibility = View.VISIBLE
        viewModel.pageState.observe(viewLifecycleOwner) { page ->
            val pageBinding = binding ?: return@observe
            pageBinding.loadingSpinner.visibility = View.GONE
            val title = page.data.pageComponent.pageTemplates.template[view.context.deviceKey]?.title.orEmpty()
            val bindingContext = BindingContextHolder.bindingContext
                .bind(bindingContextOf("screen", mapOf("type" to args.type.name, "title" to BindingContextHolder.context.render(title))))
            pageBinding.navigationBar?.bindTitle(viewLifecycleOwner, bindingContext.render(title))
            viewLifecycleOwner.lifecycleScope.launch {
                pageBinding.pageView.bindPage(page.data, viewFactory, navigator)
                pageBinding.pageView.bindContext(bindingContext)
            }
            analytics.track("screen.view", bindingContext)
        }
        viewModel.errorState.observe(viewLifecycleOwner) { error ->
            binding?.loadingSpinner?.visibility = View.GONE
            showChildNetworkError(configRepository, error)
        }
        viewModel.getPage(args.type)
    }
}

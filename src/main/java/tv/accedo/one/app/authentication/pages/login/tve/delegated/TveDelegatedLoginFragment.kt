/*
 * Runs a TV-provider login in which the user signs in on a second device. It shows a portal URL
 * and an authorization code taken from the view model's state, and finishes the activity on
 * success, cancel or dismissal of a dismissible child. The binding exists only between
 * onCreateView and onDestroyView. Second-screen polling runs only while the fragment is resumed:
 * onResume starts it and onPause stops it. onViewCreated sets the translated labels and then lets
 * the observed state drive what is shown.
 */
package tv.accedo.one.app.authentication.pages.login.tve.delegated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import bindings.TveDelegatedLoginBinding
import com.hallmarkchannel.awe.R
import billing.ConfigRepository
import dismissible.DismissibleFragment
import fo.finishActivityIfRoot
import fo.showChildNetworkError
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginViewModel.LoginState
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.app.personalisation.showAndAwait
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.basic.ButtonComponent
import app.ext.colorOf
import app.ext.colorWithAlpha
import app.ext.fadeInText
import styling.style

class TveDelegatedLoginFragment : BaseFragment() {
    /**
     * This is non-null only while the view exists. Every later access uses a safe call or a null
     * check.
     */
    private var binding: TveDelegatedLoginBinding? = null

    private val viewModel by viewModels<TveDelegatedLoginViewModel>()

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each child fragment that is a DismissibleFragment, when it attaches, gets a listener
        // that calls finishActivityIfRoot on dismissal.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is DismissibleFragment)
                fragment.setDismissListener { finishActivityIfRoot() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TveDelegatedLoginBinding.inflate(inflater, container, false)
        // The !! cannot fail here because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment holding views after they are destroyed. The
        // state observer returns early while binding is null.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Polling is tied to the resumed state, so nothing polls while the fragment is in the
        // background.
        viewModel.stopSecondScreenPolling()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startSecondScreenPolling()
    }

    @Suppress("NAME_SHADOWING")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hint labels use the heading colour at 90% alpha, while the URL and code use it at full
        // strength.
        val hintColor =
            colorWithAlpha(view, R.color.pageHeadingForeground, alpha = 0.9f)
        val textColor = view.colorOf(R.color.pageHeadingForeground)

        binding?.urlPrompt?.apply {
            text = BindingContextHolder.translate("login.tve.urlPrompt")
            setTextColor(hintColor)
        }
        binding?.textUrl?.apply {
            // This "..." placeholder stays until a Loading or PrineTia state arrives.
            text = "..."
            setTextColor(textColor)
        }
        binding?.codePrompt?.apply {
            text = BindingContextHolder.translate("login.tve.codePrompt")
            setTextColor(hintColor)
        }
        binding?.textCode?.apply {
            text = "..."
            setTextColor(textColor)
        }

        binding?.instructions?.apply {
            text = BindingContextHolder.translate("login.tve.instructions")
            setTextColor(hintColor)
        }

        binding?.newCodeButton?.apply {
            text = BindingContextHolder.translate("login.tve.buttonNewCode")
            style(ButtonComponent.Design.PRIMARY)
            // The button calls the same startSecondScreenPolling method that onResume calls.
            setOnClickListener { viewModel.startSecondScreenPolling() }
        }
        binding?.cancelButton?.apply {
            text = BindingContextHolder.translate("button.cancel")
            style(ButtonComponent.Design.SECONDARY)
            setOnClickListener { finishActivityIfRoot() }
        }

        // The observer is bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        // The local val shadows the field, which is why NAME_SHADOWING is suppressed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding
                ?: return@observe

            when (state) {
                is LoginState.Loading -> {
                    binding.textUrl.fadeInText("...")
                    binding.textCode.fadeInText("...")
                }
                is LoginState.PrineTia -> {
                    binding.textUrl.fadeInText(state.secondScreen.portalUrl)
                    // Show the code with a space between each character
                    binding.textCode.fadeInText(
                        state.secondScreen.authorizationCode.toList().joinToString(" ")
                    )
                }
                is LoginState.Success -> {
                    // The Success branch calls finishActivityIfRoot whether or not isLoggedIn is
                    // true. When it is, the personalisation dialog is shown and awaited first.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (viewModel.isLoggedIn()) {
                            PersonalisationDialogFragment.showAndAwait(
                                childFragmentManager,
                                PersonalisationDialogFragment.UiMode.SEQUENCE
                            )
                        }
                        finishActivityIfRoot()
                    }
                }
                is LoginState.Error -> {
                    // Only this branch changes progressView. It hides the view before handing the
                    // error to showChildNetworkError along with the config repository.
                    binding.progressView.visibility = View.GONE
                    showChildNetworkError(
                        configRepository,
                        state.error,
                    )
                }
            }
        }
    }

}

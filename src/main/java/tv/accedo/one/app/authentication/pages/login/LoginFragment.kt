/*
 * Presents a login screen whose input fields come from the view model's state and whose submitted
 * values go back to it. Once the activity exists the fragment dispatches Init and then reacts to
 * each state. Loading shows the spinner. Success either renders input fields or, for the "success"
 * type, may await a personalisation dialog, tracks the login and finishes the activity. Error
 * shows server validation messages or a network error. The binding exists only between
 * onCreateView and onDestroyView, so the observer and lifecycle hooks read it null-safely, while
 * onViewCreated styles the controls and sets link visibility from configuration.
 */
package tv.accedo.one.app.authentication.pages.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.hallmarkchannel.awe.R
import fo.installNetworkPlugin
import fo.showChildErrorDialog
import fo.showChildNetworkError
import io.noties.markwon.Markwon
import app.binding.bindingContextOf
import billing.ServiceException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loginargs.LoginNavArgs
import registerargs.RegisterNavArgs
import prinetia.PrineTiaFragmentArgs
import styling.style
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.app.personalisation.showAndAwait
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.basic.ButtonComponent
import app.ext.colorOf
import app.ext.hideKeyboard
import app.ext.isForgotPasswordEnabled
import app.ext.isRegistrationEnabled
import app.view.binding.FragmentLoginBinding
import viewstate.ViewState

class LoginFragment : BaseLoginFragment() {
    private val viewModel: LoginViewModel by viewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment keeps no reference to
     * destroyed views.
     */
    private var binding: FragmentLoginBinding? = null

    private val navArgs: LoginNavArgs by navArgs()

    /**
     * Built on first use and shared by the screen.view and action.login tracking calls as well as
     * every translation.
     */
    private val bindingContext: BindingContext by lazy {
        BindingContextHolder.load(
            bindingContextOf("screen", mapOf("title" to "login", "type" to "login")),
        )
    }

    /**
     * Returns null once the view is destroyed, so callers use safe calls.
     */
    override val contentView
        get() = binding?.content

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.dispatch(LoginViewModel.Event.Init)
        viewModel.state.observe(viewLifecycleOwner) {
            // States that arrive with no view are dropped instead of touching a cleared binding.
            val binding = binding ?: return@observe
            // The back callback is disabled for every state and turned back on only in the Loading
            // branch, and the keyboard is hidden on each change.
            this.backCallback.isEnabled = false
            activity?.hideKeyboard()
            when (it) {
                is ViewState.Loading -> {
                    binding.loadingSpinner.visibility = View.VISIBLE
                    this.backCallback.isEnabled = true
                }
                is ViewState.Success -> {
                    this.contentView?.visibility = View.VISIBLE
                    binding.loadingSpinner.visibility = View.GONE
                    when (it.data.metadata.type) {
                        "success" ->
                            lifecycleScope.launch(Dispatchers.Main) {
                                if (viewModel.shouldShowPersonalisation()) {
                                    PersonalisationDialogFragment.showAndAwait(
                                        childFragmentManager,
                                        PersonalisationDialogFragment.UiMode.SEQUENCE,
                                    )
                                }

                                // Merges the screen context with the view model's data, and finish
                                // runs only after tracking, which ends the login flow.
                                analytics.track("action.login", bindingContext.merge(viewModel.data()))
                                requireActivity().finish()
                            }

                        "input" ->
                            showInputFields(
                                binding.inputDisplayContainer,
                                binding.loginButton,
                                it.data.display,
                            )

                        "notification" -> Unit
                        else -> Unit
                    }
                }
                is ViewState.Error -> {
                    binding.loadingSpinner.visibility = View.GONE
                    // The cause picks the path. A ServiceException keeps the form visible and
                    // shows per-field errors when its validation list is non-empty, or else its
                    // message. Any other cause hides the form and shows the network error.
                    when (val exception = it.error.cause) {
                        is ServiceException -> {
                            this.contentView?.visibility = View.VISIBLE
                            val serverValidationErrors = exception.data.error.validation
                            if (serverValidationErrors.isNotEmpty()) {
                                showValidationErrors(binding.inputDisplayContainer, serverValidationErrors)
                            } else {
                                showErrorMessage(binding.inputDisplayContainer, exception.data.message)
                            }
                        }
                        else -> {
                            this.contentView?.visibility = View.GONE
                            showChildNetworkError(configRepository, it.error)
                        }
                    }
                }
            }
        }
    }

    private fun onLoginClick(
        binding: FragmentLoginBinding,
        @Suppress("UNUSED_PARAMETER") button: View,
    ) {
        // Collect the current value of every input in the form
        val form =
            binding.inputDisplayContainer.children
                .filterIsInstance<OneInput>()
                .toList()
                .map { it.inputValue }
                .toMap()

        viewModel.dispatch(LoginViewModel.Event.Submit(form))
    }

    private fun onLoginOtherDeviceClick(
        @Suppress("UNUSED_PARAMETER") button: View,
    ) {
        // If this screen was opened from second-screen login, popping returns there rather than
        // stacking another copy. Otherwise navigation passes "LOGIN" as the new screen's type with
        // the same source values.
        if (navArgs.type == "SECOND_SCREEN_LOGIN") {
            findNavController().popBackStack()
        } else {
            findNavController().navigate(
                R.id.action_login_to_second_screen_login,
                PrineTiaFragmentArgs(
                    "LOGIN",
                    navArgs.sourceId,
                    navArgs.source,
                ).toBundle(),
            )
        }
    }

    private fun onForgotPasswordClick(
        @Suppress("UNUSED_PARAMETER") button: View,
    ) {
        // Only shows a dialog built from these translation keys and does not navigate.
        showChildErrorDialog(
            "login.forgotPasswordLink",
            "forgotPassword.simpleDialog.message",
            "button.dismiss",
            "update_password",
        )
    }

    private fun onRegisterClick(
        @Suppress("UNUSED_PARAMETER") button: View,
    ) {
        // Same pattern as the second-screen link: coming from REGISTER pops back, otherwise it
        // opens register with type "LOGIN".
        if (navArgs.type == "REGISTER") {
            findNavController().popBackStack()
        } else {
            findNavController().navigate(
                R.id.action_login_to_register,
                RegisterNavArgs(
                    "LOGIN",
                    navArgs.sourceId,
                    navArgs.source,
                ).toBundle(),
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        FragmentLoginBinding
            .inflate(
                inflater,
                container,
                false,
            ).also {
                // Keeps the binding for the rest of the view lifecycle.
                binding = it
            }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        // Hides the spinner so it is not still showing when the screen resumes.
        binding?.loadingSpinner?.visibility = View.GONE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, including returns from other screens, not only the first display.
        analytics.track("screen.view", this.bindingContext)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Content stays hidden until a Success state or a ServiceException error makes it visible.
        contentView?.visibility = View.GONE

        val binding = binding ?: return
        binding.loadingSpinner.setLoading(true)

        binding.title?.text = bindingContext.translate("login.pageTitle")

        binding.loginButton.run {
            this.text = bindingContext.translate("button.login")
            this.style(ButtonComponent.Design.PRIMARY)
            // The login button starts disabled and its click handler gets the non-null binding
            // captured here.
            this.isEnabled = false
            this.setOnClickListener { v: View -> onLoginClick(binding, v) }
        }

        binding.forgotPasswordLink.run {
            this.visibility =
                if (configRepository.s3ConfigOrDefault.isForgotPasswordEnabled()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            this.text = bindingContext.translate("login.forgotPasswordLink")
            this.setOnClickListener { v: View -> onForgotPasswordClick(v) }
        }

        binding.registerLink.run {
            // Markwon turns the translated markdown into styled text so the register link can
            // render as a link.
            val markdown =
                Markwon
                    .builder(this.context)
                    .installNetworkPlugin()
                    .build()
            this.text =
                markdown.toMarkdown(
                    bindingContext.translate("login.registerLinkMD", bindingContext.translate("login.registerLink")),
                )
            this.setLinkTextColor(colorOf(R.color.pageLinkForeground))
            this.setOnClickListener { v: View -> onRegisterClick(v) }
            // Registration visibility, like forgot-password, is read from s3ConfigOrDefault.
            this.visibility =
                if (configRepository.s3ConfigOrDefault.isRegistrationEnabled()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        // loadAppImage is an extension from ResourceLoader, so it is called inside its run scope.
        ResourceLoader.run { binding.appLogo.loadAppImage(ResourceLoader.AppImage.APP_LOGO, false) }

        // Accessed with a safe call because this view, like title, is nullable in the generated
        // binding, and the whole block is skipped when it is absent.
        binding.secondScreenLink?.run {
            this.visibility =
                if (configRepository.configOrDefault.featureConfig.authentication.secondScreen.enabled) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            this.text = bindingContext.translate("button.loginOnOtherDevice")
            this.setOnClickListener { v: View -> onLoginOtherDeviceClick(v) }
        }
    }
}

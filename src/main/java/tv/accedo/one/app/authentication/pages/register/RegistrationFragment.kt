/*
 * Runs the registration screen: it renders a form from the view model's state, submits the entered
 * values, and routes the user onward once registration succeeds. The fragment inflates a view
 * binding and sets up the title, the submit button, the login link and the logo. It then observes
 * the view model's state: Loading shows a spinner, Success either draws the input fields or
 * finishes the flow, and Error shows field or network errors. A view model scoped to the
 * authentication navigation graph collects the inputs when they are drawn and saves them on stop,
 * so the values outlive this fragment.
 */
package tv.accedo.one.app.authentication.pages.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import app.binding.bindingContextOf
import com.hallmarkchannel.awe.R
import app.user.PreferencesDataStore
import fo.installNetworkPlugin
import fo.showChildNetworkError
import app.ext.colorOf
import app.ext.hasAccounts
import app.ext.hideKeyboard
import io.noties.markwon.Markwon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loginargs.LoginNavArgs
import billing.ServiceException
import registerargs.RegisterNavArgs
import styling.style
import tv.accedo.one.app.authentication.SharedViewModel
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.app.dialogs.OneLegalDialogFragment
import tv.accedo.one.app.authentication.pages.login.BaseLoginFragment
import tv.accedo.one.app.authentication.pages.login.translate
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.app.personalisation.showAndAwait
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.basic.ButtonComponent
import app.view.util.descendants
import app.view.binding.FragmentRegistrationBinding
import viewstate.ViewState

class RegistrationFragment : BaseLoginFragment() {
    lateinit var pendingConfig: PreferencesDataStore
    /**
     * Holds the binding only between onCreateView and onDestroyView; any code running outside that
     * window must allow for null.
     */
    private var binding: FragmentRegistrationBinding? = null

    private val viewModel by viewModels<RegistrationViewModel>()
    /**
     * Holds the navigation arguments; platform, oneAccountImport and requestType are read from
     * here when leaving the screen.
     */
    private val selectionViewModel by navArgs<RegisterNavArgs>()
    private val sharedViewModel: SharedViewModel by navGraphViewModels(R.id.authentication_navigation)
    /**
     * Built once, on first use, with the screen title and type set to "register"; it serves both
     * translations and analytics events.
     */
    private val bindingContext: BindingContext by lazy {
        BindingContextHolder.load(bindingContextOf("screen", mapOf("title" to "register", "type" to "register")))
    }

    override val contentView: View?
        get() {
            return binding?.contentContainer
        }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is OneLegalDialogFragment -> {
                fragment.setOnAgreeListener { }
                fragment.setOnCancelListener { }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRegistrationBinding.inflate(inflater, container, false)

        // The non-null assertion holds because the binding was assigned on the line above.
        return binding!!.root
    }

    /**
     * Observing with viewLifecycleOwner stops state delivery when the view is destroyed, while the
     * guard below also covers states that arrive after the binding is cleared.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding ?: return@observe
            // The back callback is turned off for every state and turned back on only while
            // Loading, so it stays active just during a request.
            backCallback.isEnabled = false
            activity?.hideKeyboard()
            when (state) {
                is ViewState.Loading -> {
                    binding.loadingSpinner.visibility = View.VISIBLE
                    backCallback.isEnabled = true
                }
                is ViewState.Success -> {
                    contentView?.visibility = View.VISIBLE
                    binding.loadingSpinner.visibility = View.GONE
                    // Only "input" and "success" act here; "notification" and any unknown type
                    // leave the screen as it is after the spinner hides.
                    when (state.data.metadata.type) {
                        "input" -> {
                            showInputFields(
                                binding.inputDisplayContainer,
                                binding.registerButton,
                                state.data.display
                            )
                            // Hands the freshly drawn input views to the shared view model.
                            sharedViewModel.collect(binding.inputDisplayContainer.descendants)
                        }
                        "success" -> {
                            // Launched on the main thread so the personalisation dialog can be
                            // awaited; tracking and navigation happen only after that dialog
                            // returns.
                            lifecycleScope.launch(Dispatchers.Main) {
                                if (viewModel.shouldShowPersonalisation()) {
                                    PersonalisationDialogFragment.showAndAwait(
                                        childFragmentManager,
                                        PersonalisationDialogFragment.UiMode.SEQUENCE
                                    )
                                }
                                analytics.track(
                                    "action.register",
                                    bindingContext.merge(viewModel.getBindingContext())
                                )
                                // The view is hidden before leaving so the completed form is not
                                // shown during navigation or while the activity finishes.
                                view?.visibility = View.GONE
                                // When the service account config has accounts, the flow moves to
                                // the next step with the same platform and import flag; otherwise
                                // the whole activity is finished.
                                if (hasAccounts(configRepository.getServiceAccountConfig())) {
                                    findNavController().navigate(
                                        RegistrationFragmentDirections.actionRegisterToNext(
                                            selectionViewModel.platform,
                                            selectionViewModel.oneAccountImport
                                        )
                                    )
                                } else {
                                    requireActivity().finish()
                                }
                            }
                        }
                        "notification" -> {}
                    }
                }
                is ViewState.Error -> {
                    binding.loadingSpinner.visibility = View.GONE
                    // The decision rests on the error's cause, not on the error itself.
                    val throwable = state.error.cause
                    // A service error keeps the form visible and shows per-field validation errors
                    // if there are any, or else its general message in the input container.
                    if (throwable is ServiceException) {
                        contentView?.visibility = View.VISIBLE
                        val validationErrors = throwable.data.error.validation
                        if (validationErrors.isNotEmpty()) {
                            showValidationErrors(binding.inputDisplayContainer, validationErrors)
                        } else {
                            showErrorMessage(binding.inputDisplayContainer, throwable.data.message)
                        }
                    } else {
                        // Any other failure hides the form and shows a network error in its place.
                        contentView?.visibility = View.GONE
                        showChildNetworkError(configRepository, state.error)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The content is hidden until the first Success state makes it visible.
        contentView?.visibility = View.GONE
        binding?.let { binding ->
            binding.loadingSpinner.setLoading(true)
            binding.titleTextView?.text = bindingContext.translate("registration.pageTitle")
            binding.registerButton.let { button ->
                button.text = bindingContext.translate("iap.selectYourPlan")
                // The button starts disabled; nothing in this fragment enables it.
                button.isEnabled = false
                binding.registerButton.style(ButtonComponent.Design.PRIMARY)
                button.setOnClickListener {
                    // Every input contributes its value pair to the submitted parameters
                    binding.inputDisplayContainer.descendants.filterIsInstance<OneInput>()
                        .toList().map { oneInput ->
                            oneInput.inputValue
                        }.toMap().let { params ->
                            viewModel.runAction(RegistrationViewModel.Action.Submit(params))
                        }
                }
            }
            binding.loginLinkTextView.let { textView ->
                val markwon = Markwon.builder(textView.context).installNetworkPlugin().build()
                // The translated link label is passed as an argument when translating the markdown
                // template, and the result is rendered as formatted text.
                textView.text = markwon.toMarkdown(
                    bindingContext.translate(
                        "registration.loginLinkMD",
                        bindingContext.translate("registration.loginLink")
                    )
                )
                textView.setLinkTextColor(textView.colorOf(R.color.pageLinkForeground))
                textView.visibility = View.VISIBLE
                textView.setOnClickListener {
                    // Reached from login, going back simply pops the stack; otherwise the login
                    // screen is opened with "REGISTER" as its first argument and the same platform
                    // and import flag.
                    if (selectionViewModel.requestType == "LOGIN") {
                        findNavController().popBackStack()
                    } else {
                        findNavController().navigate(
                            R.id.action_register_to_login,
                            LoginNavArgs(
                                "REGISTER",
                                selectionViewModel.platform,
                                selectionViewModel.oneAccountImport
                            ).toBundle()
                        )
                    }
                }
            }

            ResourceLoader.run { binding.appLogo.loadAppImage(ResourceLoader.AppImage.APP_LOGO, false) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another screen view.
        analytics.track("screen.view", bindingContext)
    }

    override fun onPause() {
        // The spinner is hidden before pausing so it is not left showing when the user returns.
        binding?.loadingSpinner?.isGone = true
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so values typed so far are kept in the graph-scoped view model even
        // if the view is destroyed afterwards.
        sharedViewModel.saveInputs(binding?.inputDisplayContainer?.descendants)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy; the observer's null guard relies on
        // this.
        binding = null
    }
}

/*
 * Shows a second-screen login page where the user signs in on another device by visiting a URL or
 * scanning a QR code and entering the code shown here. The view model drives the page through a
 * LiveData of view states, which the fragment turns into visibility and text changes on a view
 * binding that exists only between onCreateView and onDestroyView. Polling for the code and login
 * result runs between onResume and onPause, so it stops whenever the page is not in the
 * foreground. A successful login may first show a personalisation dialog and then finishes the
 * host activity.
 */
package tv.accedo.one.app.authentication.pages.prinetia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import billing.ConfigRepository
import binding.SecondScreenLoginBinding
import app.binding.bindingContextOf
import app.ext.colorWithAlpha
import styling.style
import com.hallmarkchannel.awe.R
import dagger.hilt.android.AndroidEntryPoint
import fo.showChildNetworkError
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loginargs.LoginNavArgs
import prinetia.Hilt_PrineTiaFragment
import prinetia.PrineTiaFragmentArgs
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.app.personalisation.showAndAwait
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.basic.ButtonComponent

@AndroidEntryPoint
internal class PrineTiaFragment : Hilt_PrineTiaFragment() {
    @Inject
    lateinit var configRepository: ConfigRepository

    private val viewModel by viewModels<PrineTiaViewModel>()
    private val args by navArgs<PrineTiaFragmentArgs>()

    /**
     * Nullable because it is set in onCreateView and cleared in onDestroyView, so the fragment
     * does not keep views after they are destroyed; every later use must handle null.
     */
    private var binding: SecondScreenLoginBinding? = null

    /**
     * Built once, on the first translate call, and reused for every text on this page.
     */
    private val bindingContext by lazy {
        BindingContextHolder.load(
            bindingContextOf("screen", mapOf("title" to "prineTia", "type" to "prineTia")),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SecondScreenLoginBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the non-null assertion holds here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns without setting up any views if the binding is already gone.
        val binding = binding ?: return
        ResourceLoader.run { binding.appLogo.loadAppImage(ResourceLoader.AppImage.APP_LOGO, false) }

        // Both buttons use the same primary button design.
        val style = ButtonComponent.Design.PRIMARY
        binding.loginButton.run {
            style(style)
            text = bindingContext.translate("button.loginWithRemote")
            setOnClickListener(::onLoginClick)
        }
        binding.getNewCodeButton.run {
            style(style)
            text = bindingContext.translate("button.getNewCode")
            setOnClickListener(::onGetNewCodeClick)
        }
        binding.title.run {
            text = bindingContext.translate("authentication.secondScreen.onDevice.title")
            // The four heading texts all use the page heading colour at 90% opacity.
            setTextColor(colorWithAlpha(this, R.color.pageHeadingForeground, 0.9f))
        }
        binding.goToUrl.run {
            text = bindingContext.translate("authentication.secondScreen.onDevice.goToUrl")
            setTextColor(colorWithAlpha(this, R.color.pageHeadingForeground, 0.9f))
        }
        binding.enterCode.run {
            text = bindingContext.translate("authentication.secondScreen.onDevice.enterCode")
            setTextColor(colorWithAlpha(this, R.color.pageHeadingForeground, 0.9f))
        }
        binding.signInInformation.run {
            text = bindingContext.translate("authentication.secondScreen.onDevice.signInInformation")
            setTextColor(colorWithAlpha(this, R.color.pageHeadingForeground, 0.9f))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // the null check below skips any state that arrives while there is no binding.
        viewModel.stateLiveData.observe(viewLifecycleOwner) {
            val binding: SecondScreenLoginBinding = this.binding ?: return@observe

            when (it) {
                is PrineTiaViewModel.ViewState.Loading -> binding.progress.visibility = View.VISIBLE
                is PrineTiaViewModel.ViewState.EntryCodeArrived -> {
                    binding.progress.visibility = View.GONE
                    // A fresh code is valid, so the button that requests a new one is hidden until
                    // the code expires.
                    binding.getNewCodeButton.visibility = View.GONE
                    binding.url.text = it.data.secondScreen.url
                    binding.code.text = it.data.codeEntry.code

                    with(binding.qrCode) {
                        visibility = View.VISIBLE
                        ResourceLoader.run { load(it.data.secondScreen.qrCodeUrl, null, false) }
                    }
                }

                is PrineTiaViewModel.ViewState.ExpiredCode -> {
                    // On expiry the QR code is hidden and the code text is replaced by the expired
                    // message, leaving only the button that requests a new code.
                    binding.getNewCodeButton.visibility = View.VISIBLE
                    binding.qrCode.visibility = View.GONE
                    binding.code.text = bindingContext.translate("authentication.secondScreen.onDevice.error.expired")
                }
                is PrineTiaViewModel.ViewState.LoggedIn -> {
                    // Runs as a coroutine so that, when user data is available, the
                    // personalisation dialog is awaited before the progress is hidden and the
                    // activity finishes.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (viewModel.isUserDataAvailable()) {
                            PersonalisationDialogFragment.showAndAwait(
                                childFragmentManager,
                                PersonalisationDialogFragment.UiMode.SEQUENCE,
                            )
                        }
                        binding.progress.visibility = View.GONE
                        requireActivity().finish()
                    }
                }
                is PrineTiaViewModel.ViewState.Error -> {
                    binding.progress.visibility = View.GONE
                    showChildNetworkError(configRepository, it.error)
                }
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        // Polling restarts on every resume and is cancelled in onPause, so it only runs while this
        // page is in the foreground.
        viewModel.startSecondScreenPolling()
    }

    public override fun onPause() {
        super.onPause()
        // Hides the spinner on pause so that it is not left showing while polling is stopped.
        binding?.progress?.visibility = View.GONE
        viewModel.cancelPolling()
    }

    private fun onLoginClick(view: View) {
        // Stops polling before leaving the page, so it does not keep running after the page is
        // left.
        viewModel.cancelPolling()
        // Coming from the login screen: go back to it, otherwise open it
        if (args.origin == "LOGIN") {
            findNavController().navigateUp()
        } else {
            // Passes this page as the origin, along with the email and password it received, so
            // the login screen can tell where it was opened from.
            findNavController().navigate(
                R.id.action_second_screen_login_to_login,
                LoginNavArgs("SECOND_SCREEN_LOGIN", args.email, args.password).toBundle(),
            )
        }
    }

    private fun onGetNewCodeClick(view: View) {
        // Used after a code expires; restarts the flow through the view model to get a new code.
        viewModel.resetAndStartFlow()
    }
}

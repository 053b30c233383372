/*
 * Shows the configured terms and conditions in a dialog, taking the first non-empty source from
 * the config in the order url, html, markdown, and showing an error view when none is set.
 * onCreateView keeps the view binding, and onViewCreated picks the content; in "CONFIRM" mode it
 * also sets up the agree and cancel buttons. The show helpers switch which of the web view, text
 * view, spinner and error view is visible. Callers register callbacks through the two setters, and
 * the agree button stores the terms version before dismissing and calling back. The binding is
 * cleared in onDestroyView, so every helper returns early once the view is gone.
 */
package tv.accedo.one.app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.navigation.fragment.navArgs

import base.BaseDialogFragment
import base.LegalDialogArgs

import billing.ConfigRepository
import app.view.binding.DialogLegalBinding
import anim.fadeIn
import app.ext.color
import app.ext.isTv
import app.layout.ViewFactoryUtils
import logging.AppLogger
import markdown.MarkdownRenderer
import app.user.PreferencesDataStore
import fo.applyBarColors
import styling.ButtonStyler

import com.hallmarkchannel.awe.R

import javax.inject.Inject

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.components.basic.ButtonComponent

class OneLegalDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var preferencesDataStore: PreferencesDataStore

    /**
     * Resolves every user-facing string here, including the title, the button labels and the error
     * texts, and is taken from the shared holder when the fragment is constructed.
     */
    private var bindingContext: BindingContext = BindingContextHolder.bindingContext
    /**
     * The args carry only mode, which is compared against "DISPLAY" and "CONFIRM" below; any other
     * value shows the content with no buttons and keeps the navigation bar.
     */
    val viewModel: LegalDialogArgs by navArgs()

    /**
     * Listeners live only on this instance, so a fragment the system recreates has none until the
     * setters are called again.
     */
    private var agreeListener: ((OneLegalDialogFragment) -> Unit)? = null
    fun setOnAgreeListener(listener: (OneLegalDialogFragment) -> Unit) {
        agreeListener = listener
    }

    private var cancelListener: ((OneLegalDialogFragment) -> Unit)? = null
    fun setOnCancelListener(listener: (OneLegalDialogFragment) -> Unit) {
        cancelListener = listener
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        if (window != null) {
            window.applyBarColors()
        }

        return dialog
    }

    /**
     * Runs on cancellation, such as a back press or the TV cancel button calling dialog?.cancel(),
     * but not on dismiss(), so the agree path never reaches the cancel listener.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.invoke(this)
    }

    private var binding: DialogLegalBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = DialogLegalBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is null only when the view has already been destroyed.
        val binding = binding ?: return

        setLoading(true)

        // The title, the three content sources and the version stored on agreement all come from
        // this one object.
        val terms = configRepository.s3ConfigOrDefault.general.legal.termsAndConditions

        binding.navigationBar.setCenter(NavBar.NavBarStyle.Item("TEXT", bindingContext.resolve(terms.title)), bindingContext)
        if (viewModel.mode == "DISPLAY" && context.isTv) {
            // On TV, replace the navigation bar with top padding
            val top = view.resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height)
            view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
            binding.navigationBar.visibility = View.GONE
        }

        when {
            // The branches are checked in order, so if both url and markdown are set, the url is
            // loaded and the markdown is ignored.
            terms.url.isNotEmpty() -> {
                showWebContent {
                    it.loadUrl(terms.url)
                }
            }
            terms.html.isNotEmpty() -> {
                showWebContent {
                    // The base and history URLs are null, and the inline HTML is read as UTF-8
                    // text/html.
                    it.loadDataWithBaseURL(null, terms.html, "text/html", "UTF-8", null)
                }
            }
            terms.markdown.isNotEmpty() -> {
                showTextContent {
                    MarkdownRenderer.create(it.context).render(it, terms.markdown)
                }
            }
            else -> {
                showError()
            }
        }

        if (viewModel.mode == "CONFIRM") {
            val context = context

            binding.cancelButton.run {
                // The cancel button is made visible only on TV, while the agree button is shown on
                // every device.
                if (context.isTv) {
                    ButtonStyler.style(this, ButtonComponent.Design.SECONDARY)
                    text = bindingContext.resolve("button.cancel")
                    setOnClickListener {
                        dialog?.cancel()
                    }
                    visibility = View.VISIBLE
                }
            }
            binding.agreeButton.run {
                ButtonStyler.style(this, ButtonComponent.Design.PRIMARY)
                text = bindingContext.resolve("button.agree")
                setOnClickListener {
                    // The version is saved first, then the dialog is dismissed, and only then is
                    // the agree listener called with this fragment.
                    preferencesDataStore.saveTermsAndConditionsVersion(terms.version)
                    dismiss()
                    agreeListener?.invoke(this@OneLegalDialogFragment)
                }
                visibility = View.VISIBLE
                requestFocus()
            }
        }
    }

    /**
     * Unlike web content, the text is shown at once, so the spinner is hidden here instead of
     * waiting for a load callback.
     */
    private fun showTextContent(block: (TextView) -> Unit) {
        val binding = binding ?: return
        with(binding) {
            noResultView.isVisible = false
            loadingSpinner.isVisible = false
            contentWebview.isVisible = false
            contentText.run {
                setTextColor(context.color(R.color.pageParagraphForeground))
                isVisible = true
                block(this)
            }
        }
    }

    private fun showWebContent(block: (WebView) -> Unit) {
        val binding = binding ?: return
        with(binding) {
            noResultView.isVisible = false
            contentText.isVisible = false
            contentWebview.run {
                // Kept invisible until the page has loaded, then faded in
                alpha = 0f
                settings.domStorageEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    // This flag is per client and is set by a main-frame failure, so a later
                    // onPageFinished does not fade the page in over the error view.
                    private var hasReceivedError = false
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // Callbacks can still arrive while the fragment is being removed or
                        // detached; in that case the view state is left untouched.
                        if (hasReceivedError || isRemoving || isDetached) return
                        contentWebview.fadeIn()
                        loadingSpinner.isVisible = false
                    }
                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        // Subresource failures such as images or scripts are ignored, and a null
                        // request is treated as a main-frame failure.
                        if (request?.isForMainFrame == false) return
                        hasReceivedError = true
                        showError()
                    }
                }
                // The spinner stays up until onPageFinished or showError hides it.
                loadingSpinner.setLoading(true)
                loadingSpinner.isVisible = true
                // The caller's block starts the load only after the client is installed, so its
                // callbacks apply to that load.
                block(this)
            }
        }
    }

    private fun showError() {
        val binding = binding ?: return
        with(binding) {
            loadingSpinner.isVisible = false
            contentWebview.isVisible = false
            contentText.isVisible = false
            noResultView.run {
                iconDrawable = ViewFactoryUtils.loadIconDrawable(context, "configuration_error")
                title = bindingContext.resolve("error.missingPage.title")
                description = bindingContext.resolve("error.missingPage.message")
                isVisible = true
            }
            // The same message is logged when this is reached from a main-frame load error rather
            // than from empty config values.
            AppLogger.log("One of the follow values must be set: url, html, markdown")
        }
    }

    companion object {
        /**
         * The bundle holds only the mode, so agree and cancel listeners must be set on the
         * returned instance separately.
         */
        fun newInstance(
            mode: String
        ): OneLegalDialogFragment {
            return OneLegalDialogFragment()
                .apply {
                    this.arguments = LegalDialogArgs(
                        mode = mode,
                    ).toBundle()
                }
        }
    }
}

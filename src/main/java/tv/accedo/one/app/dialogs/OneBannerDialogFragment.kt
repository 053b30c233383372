/*
 * Shows a banner dialog whose title and type come from the arguments set by newInstance. An Info
 * banner shows a close button and uses the info colours. An Exception banner uses the exception
 * colours and an overlay background on the root view, and cancelling it finishes the host
 * activity. configHolder is injected and supplies the colours when the view is created. The
 * binding exists only between onCreateView and onDestroyView.
 */
package tv.accedo.one.app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import base.BaseDialogFragment
import com.hallmarkchannel.awe.R
import config.ConfigHolder
import databinding.DialogBannerBinding
import fo.applyBarColors
import javax.inject.Inject

class OneBannerDialogFragment : BaseDialogFragment() {
    @Inject
    lateinit var configHolder: ConfigHolder
    private var binding: DialogBannerBinding? = null

    /**
     * Custom Style for DialogFragment.
     * @return new style integer.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window may be null, so bar colours are applied only when it exists.
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let {
                it.applyBarColors()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling an Exception banner, for example with back, closes the whole activity, while
        // cancelling an Info banner only closes the dialog.
        if (bannerType == BannerType.Exception) {
            activity?.finish()
        }
    }

    enum class BannerType {
        Info, Exception
    }

    companion object {
        fun newInstance(title: String, bannerType: BannerType) = OneBannerDialogFragment().apply {
            // The arguments survive fragment recreation. BannerType is an enum and therefore
            // Serializable, so bundleOf can store it.
            arguments = bundleOf(
                "title" to title,
                "bannerType" to bannerType
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept for onViewCreated and cleared in onDestroyView, so the fragment
        // holds no view after that view is destroyed.
        return DialogBannerBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            // The title is null if the arguments carry no "title" entry.
            it.title.text = requireArguments().getString("title")
            when (bannerType) {
                BannerType.Info -> {
                    isCancelable = true
                    // Only the Info branch makes the close button visible; the Exception branch
                    // leaves it as the layout defines it.
                    it.closeButton.visibility = View.VISIBLE
                    it.bannerLayout.setBackgroundColor(
                        configHolder.color(R.color.bannerInfoBackground)
                    )
                    it.title.setTextColor(
                        configHolder.color(R.color.bannerInfoForeground)
                    )
                }
                BannerType.Exception -> {
                    // Being cancelable is what lets back or an outside touch reach onCancel, which
                    // finishes the activity.
                    isCancelable = true
                    it.bannerLayout.setBackgroundColor(
                        configHolder.color(R.color.bannerExceptionBackground)
                    )
                    it.title.setTextColor(
                        configHolder.color(R.color.bannerExceptionForeground)
                    )
                    // The overlay colour goes on the fragment's root view only for Exception
                    // banners.
                    view.setBackgroundColor(
                        configHolder.color(R.color.dialogOverlayBackground)
                    )
                }
            }
            // dismiss does not trigger onCancel, so closing with the button never finishes the
            // activity, even for an Exception banner.
            it.closeButton.setOnClickListener { dismissOnClick() }
        }
    }

    /**
     * Dismisses the dialog when the close button is clicked.
     */
    private fun dismissOnClick() {
        dialog?.dismiss()
    }

    private val bannerType: BannerType by lazy {
        // Evaluated once. It throws if the fragment has no arguments or no "bannerType" entry, so
        // the fragment must be created with newInstance.
        requireArguments()["bannerType"] as BannerType
    }
}

package tv.accedo.one.app.personalisation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import dagger.hilt.android.internal.managers.FragmentComponentManager
import fo.showChildNetworkError
import personalisation.Hilt_PersonalisationDialogFragment
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * The user's preferences (the More screen's personalisation row, and the sign-in flow's
 * SEQUENCE): the backend's question with its options to tick; saving stores them at the backend
 * and closes the dialog. In the sequence the user may skip it.
 */
class PersonalisationDialogFragment : Hilt_PersonalisationDialogFragment() {

    enum class UiMode { STANDALONE, SEQUENCE }

    lateinit var configRepository: ConfigRepository

    /** The activity's, so the More row that opened the dialog shows what it saves. */
    private val viewModel: PersonalisationViewModel by activityViewModels { defaultViewModelProviderFactory }

    /** The keys of the options ticked here; null until the question has loaded. */
    private var chosen: MutableSet<String>? = null
    private var saving = false

    /** The glue's component is the app's fragment component, whichever activity shows the dialog. */
    override fun createComponentManager() = object : FragmentComponentManager(this) {
        override fun generatedComponent(): Any = (requireActivity().application as OneApplication).graph.hiltComponents.fragmentComponent()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mode = PersonalisationDialogFragmentArgs.fromBundle(requireArguments()).mode
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.personalisation_dialog, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton(BindingContextHolder.context.bindString("button.save"), null)
            .setNegativeButton(BindingContextHolder.context.bindString(if (mode == UiMode.SEQUENCE) "button.skip" else "button.cancel"), null)
            .create()
        // Saving keeps the dialog open until the backend has stored the choice.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                chosen?.let { keys ->
                    saving = true
                    viewModel.save(keys)
                }
            }
        }
        viewModel.state.observe(this) { state ->
            view.findViewById<View>(R.id.personalisation_loading).visibility = if (state == PersonalisationViewModel.State.LOADING) View.VISIBLE else View.GONE
            when (state) {
                PersonalisationViewModel.State.LOADED -> showOptions(view)
                PersonalisationViewModel.State.SAVED -> if (saving) dismiss() else showOptions(view)
                PersonalisationViewModel.State.ERROR -> {
                    saving = false
                    showChildNetworkError(configRepository, viewModel.error)
                }
                else -> Unit
            }
        }
        if (viewModel.component == null && viewModel.state.value != PersonalisationViewModel.State.LOADING) viewModel.load()
        return dialog
    }

    /** The question and its options, ticked as the user chose them. */
    private fun showOptions(view: View) {
        val component = viewModel.component ?: return
        val keys = chosen ?: viewModel.selectedKeys.toMutableSet().also { chosen = it }
        view.findViewById<TextView>(R.id.personalisation_title).text = BindingContextHolder.context.bindString(component.title)
        view.findViewById<LinearLayout>(R.id.personalisation_options).run {
            removeAllViews()
            component.options.forEach { option ->
                addView(CheckBox(context).apply {
                    text = BindingContextHolder.context.bindString(option.title)
                    isChecked = option.key in keys
                    setOnCheckedChangeListener { _, checked -> if (checked) keys.add(option.key) else keys.remove(option.key) }
                })
            }
        }
    }

    companion object {
        fun newInstance(uiMode: UiMode) = PersonalisationDialogFragment().apply {
            arguments = PersonalisationDialogFragmentArgs(uiMode).toBundle()
        }
    }
}

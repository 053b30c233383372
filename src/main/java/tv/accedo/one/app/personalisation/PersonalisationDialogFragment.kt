package tv.accedo.one.app.personalisation

import androidx.fragment.app.DialogFragment

/**
 * The personalisation preview (the More screen's job). It holds only what the screens in the build
 * use so far: DialogExtensions opens it in a UI mode, passed as its arguments.
 */
class PersonalisationDialogFragment : DialogFragment() {

    enum class UiMode { STANDALONE, SEQUENCE }

    companion object {
        fun newInstance(uiMode: UiMode) = PersonalisationDialogFragment().apply {
            arguments = PersonalisationDialogFragmentArgs(uiMode).toBundle()
        }
    }
}

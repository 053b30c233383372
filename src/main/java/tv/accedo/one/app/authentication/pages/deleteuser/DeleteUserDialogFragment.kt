package tv.accedo.one.app.authentication.pages.deleteuser

import androidx.fragment.app.DialogFragment

/**
 * The dialog that deletes the user's account (the More screen's delete-account job). It holds
 * only what the screens in the build use so far: DialogExtensions shows it.
 */
class DeleteUserDialogFragment : DialogFragment()

package tv.accedo.one.app.authentication.pages.register

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.hallmarkchannel.awe.R

/** Where registration leads. */
object RegistrationFragmentDirections {
    /** The screen that links the new account with the config's service accounts. */
    fun actionRegisterToNext(platform: String?, oneAccountImport: String?): NavDirections = object : NavDirections {
        override fun getActionId() = R.id.action_register_to_next

        override fun getArguments(): Bundle = bundleOf("platform" to platform, "oneAccountImport" to oneAccountImport)
    }
}
